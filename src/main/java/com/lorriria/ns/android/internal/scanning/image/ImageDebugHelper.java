/*
 * Builds Android Bitmaps from scanner images for inspection. cropImageToQrPlusMargin takes the
 * bounding box of the given corner points, widens it by 300 pixels on each side and clips it to
 * the image. It then passes the region to the RGB makeBitmap, which copies it pixel by pixel; the
 * monochrome overload does the same copy with gray values.
 */
package com.lorriria.ns.android.internal.scanning.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.balancer.RawImageGammaCorrector;
import com.lorriria.ns.image.source.RawBasedImage;

public class ImageDebugHelper {
    static public Bitmap cropImageToQrPlusMargin(RGBImage image, float[] qrcornerCoordinates) {
        float xMax = 0;
        float xMin = image.getWidth();
        float yMax = 0;
        float yMin = image.getHeight();
        // Coordinates come as x,y pairs; with an odd array length the last value is ignored.
        int points = qrcornerCoordinates.length / 2;
        float maxXComponent = xMax;
        float minXComponent = xMin;
        float maxYComponent = yMax;
        float minYComponent = yMin;
        for (int i = 0; i < points; i++) {
            float x = qrcornerCoordinates[(i * 2)];
            float y = qrcornerCoordinates[(i * 2) + 1];
            if (x < minXComponent) xMin = minXComponent = x;
            if (x > maxXComponent) xMax = maxXComponent = x;
            if (y < minYComponent) yMin = minYComponent = y;
            if (y > maxYComponent) yMax = maxYComponent = y;
        }
        // For example, corners spanning x 400..600 in a 1000-pixel-wide image give 100..900, while
        // corners at x 100..200 clip to 0..500.
        xMin = xMin - 300;
        xMax = xMax + 300;
        yMin = yMin - 300;
        yMax = yMax + 300;
        if (xMin < 0) xMin = 0.0f;
        if (xMax > image.getWidth()) xMax = image.getWidth();
        if (yMin < 0) yMin = 0.0f;
        if (yMax > image.getHeight()) yMax = image.getHeight();
        return makeBitmap(image, (int) (Math.floor(xMin)), (int) (Math.floor(yMin)), (int) (Math.floor(xMax - xMin)), (int) (Math.floor(yMax - yMin)));
    }

    static public Bitmap makeBitmap(RGBImage rgbImage, int xMin, int yMin, int width, int height) {
        RGBImage im;
        // Images backed by raw sensor data are read through a RawImageGammaCorrector wrapper
        // rather than directly.
        if (rgbImage instanceof RawBasedImage) {
            im = new RawImageGammaCorrector((RawBasedImage) rgbImage);
        } else {
            im = rgbImage;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // No clipping happens here; source coordinates are just offset by xMin and yMin,
                // so callers must pass a region lying inside the image.
                int rgb = im.getRGB(x + xMin, y + yMin);
                bitmap.setPixel(x, y, rgb);
            }
        }
        return bitmap;
    }

    static public Bitmap makeBitmap(MonochromeImage gray, int xMin, int yMin, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int val = gray.getValue(x + xMin, y + yMin);
                // The gray value goes into red, green and blue with full alpha, so it is expected
                // in 0..255.
                bitmap.setPixel(x, y, Color.rgb(val, val, val));
            }
        }
        return bitmap;
    }
}
