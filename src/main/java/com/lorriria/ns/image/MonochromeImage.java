package com.lorriria.ns.image;

/**
 * Monochrome ("grey") image implementation
 */
public interface MonochromeImage extends Image {
    /**
     * Grey value at (x, y).
     */
    int getValue(int x, int y);

    byte[] getPixels();
}
