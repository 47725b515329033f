/*
 * Gives each pixel's color channels separately, plus all values as one flat int array.
 */
package com.lorriria.ns.image;

/**
 * Interface for RGB images
 */
public interface RGBImage extends Image {
    @Deprecated
    int getRGB(int x, int y); // sRGB
    
    int getRed(int x, int y);

    int getGreen(int x, int y);

    int getBlue(int x, int y);
    
    int[] getValues();
}
