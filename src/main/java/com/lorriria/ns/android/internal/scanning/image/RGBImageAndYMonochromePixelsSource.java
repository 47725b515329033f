/*
 * Serves one converted frame both as a monochrome source built from its YUV bytes and as an
 * RGBImage backed by its int RGB array.
 */
package com.lorriria.ns.android.internal.scanning.image;

import com.lorriria.gssd.ssavp.image.conversions.ConvertibleImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.source.MonochromePixelsSource;

public class RGBImageAndYMonochromePixelsSource extends MonochromePixelsSource implements RGBImage {

    private final int[] rgbValues;

    public RGBImageAndYMonochromePixelsSource(ConvertibleImage src) {
        super(src.getImageWidth(), src.getImageHeight(), src.getYUVBytes());
        this.rgbValues = src.getRGBBytes();
    }

    @Override
    public int getBlue(int x, int y) {
        return getRGB(x, y) & 0xFF;
    }


    @Override
    public int getGreen(int x, int y) {
        return (getRGB(x, y) >> 8) & 0xFF;
    }


    @Override
    public int getRGB(int x, int y) {
        // Row-major lookup, where pixel (x, y) is entry y*width+x. Each int packs the colour as
        // 0xRRGGBB in its low 24 bits, so 0xFF336699 gives red 0x33, green 0x66 and blue 0x99.
        return rgbValues[y * getWidth() + x];
    }

    @Override
    public int getRed(int x, int y) {
        return getRGB(x, y) >> 16 & 0xFF;
    }

    @Override
    public int[] getValues() {
        return rgbValues;
    }

}
