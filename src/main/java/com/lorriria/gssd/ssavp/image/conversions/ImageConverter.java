/*
 * Converts between NV21 camera frames and Android bitmaps. Decoding to RGB uses a RenderScript
 * YUV-to-RGB intrinsic created once per instance and reused by every nv21ToBitmap call. The
 * cropped variant decodes the full frame and then copies out a sub-rectangle. The monochrome
 * variant skips color and expands the crop's luminance bytes into opaque gray pixels. The static
 * methods go the other way: they encode ARGB pixels into NV21 with integer BT.601 coefficients,
 * and they serialize a bitmap to a Base64 PNG string.
 */
package com.lorriria.gssd.ssavp.image.conversions;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Base64;

import com.lorriria.gssd.ssavp.image.geometry.OrientedRect;
import com.lorriria.ssavp.logger.Logger;

import java.io.ByteArrayOutputStream;

public class ImageConverter {
    private static final String TAG = "ImageConverter";

    private final RenderScript rs;
    private final ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;

    public ImageConverter(Context context) {
        this.rs = RenderScript.create(context);
        this.yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }

    public Bitmap nv21ToBitmap(byte[] nv21ByteArray, int width, int height) {
        long start = System.currentTimeMillis();
        try {
            Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs))
                    .setX(nv21ByteArray.length);
            Allocation in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

            Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs))
                    .setX(width)
                    .setY(height);
            Allocation out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);

            in.copyFrom(nv21ByteArray);

            yuvToRgbIntrinsic.setInput(in);
            // Fills the width x height RGBA allocation, which is then copied into an ARGB_8888
            // bitmap of the same size.
            yuvToRgbIntrinsic.forEach(out);

            Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            out.copyTo(bmpout);
            return bmpout;
        } finally {
            // Sits in finally, so the elapsed time is logged even when the conversion throws.
            Logger.v(TAG, "Converted image in " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public Bitmap nv21ToCroppedBitmap(byte[] nv21ByteArray, int imageWidth, int imageHeight, OrientedRect croppedRegion) {
        Bitmap fullBmp = nv21ToBitmap(nv21ByteArray, imageWidth, imageHeight);
        try {
            // The region must lie inside the decoded frame, or Bitmap.createBitmap throws.
            Bitmap croppedBmp = Bitmap.createBitmap(
                    fullBmp,
                    croppedRegion.left,
                    croppedRegion.top,
                    croppedRegion.width,
                    croppedRegion.height
            );
            return croppedBmp;
        } finally {
            // Frees the full-frame pixels whether or not cropping succeeded.
            fullBmp.recycle();
        }
    }

    public Bitmap nv21ToCroppedMonochromeBitmap(byte[] nv21Bytes, int imageWidth, int imageHeight, OrientedRect croppedRegion) {
        long start = System.currentTimeMillis();
        try {

            int size = croppedRegion.width * croppedRegion.height;
            int[] colorsArray = new int[size];

            for (int y = croppedRegion.top, i = 0; y < croppedRegion.top + croppedRegion.height; y++) {
                for (int x = croppedRegion.left; x < croppedRegion.left + croppedRegion.width; x++, i++) {
                    // Reads the luminance plane row-major, masking to unsigned; for example a byte
                    // of -1 becomes 255 and the pixel 0xFFFFFFFF, opaque white.
                    int yd = nv21Bytes[y * imageWidth + x] & 0xff;
                    int c = 0xff000000 | ((yd) << 16) | ((yd) << 8) | (yd);
                    colorsArray[i] = c;
                }
            }

            return Bitmap.createBitmap(colorsArray, croppedRegion.width, croppedRegion.height, Bitmap.Config.ARGB_8888);

        } finally {
            long elapsedTime = System.currentTimeMillis() - start;
            Logger.v(TAG, "Converted and cropped image in " + elapsedTime + " ms");
        }
    }

    public static byte[] bitmapToNV21(Bitmap src) {
        // output sized matches in aspect ratio as the src bitmap
        // (output width and output height are even numbers)

        int width = src.getWidth();
        int height = src.getHeight();

        // Odd sizes lose their last column or row; for example 641x481 becomes 640x480 and a
        // 460800-byte output buffer.
        width = width % 2 == 0 ? width : width - 1;
        height = height % 2 == 0 ? height : height - 1;

        int[] argb = new int[width * height];
        // The stride equals the trimmed width, so only the top-left width x height block is read.
        src.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        encodeYUV420SP(yuv, argb, width, height);
        return yuv;
    }

    public static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int yIndex = 0;
        // Chroma starts right after the luminance plane.
        int uvIndex = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff);

                // For white (R=G=B=255): Y = ((220*255+128)>>8)+16 = 235, and U and V both come
                // out 128.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // One chroma pair is written per 2x2 block, on even rows and even columns. Because
                // width is even, index%2 matches the column's parity. V goes before U, as NV21
                // requires.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }

                index++;
            }
        }
    }

    public static String bitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // NO_WRAP keeps the result on one line with no newline characters.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
