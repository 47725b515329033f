package com.lorriria.ns.image;

/**
 * This class identify an image that is binary: each pixel is either black or
 * white
 */
public interface BinaryImage extends Image {

    /**
     * A pixel is expected to be exactly one of white or black.
     */
    boolean isWhite(int x, int y);

    boolean isBlack(int x, int y);

    int[] asBits();

    public enum PixelType {
        BLACK, WHITE
    }

}
