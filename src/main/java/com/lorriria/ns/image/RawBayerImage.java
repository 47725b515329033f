/*
 * Raw sensor mosaic exposing its Bayer layout, white level, per-color black levels, per-color
 * reads and the original samples as shorts.
 */
package com.lorriria.ns.image;

public interface RawBayerImage extends Image, PhotographicImage {
    BayerPattern getBayerPattern();

    int getWhiteLevel();

    int getGreen1BlackLevel();

    int getGreen2BlackLevel();

    int getRed(int x, int y);

    int getGreen(int x, int y);

    int getBlue(int x, int y);

    int getRedBlackLevel();

    int getBlueBlackLevel();

    short[] asOriginalShortArray();
}
