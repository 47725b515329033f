/*
 * Combines RGB pixel access with the camera metadata map, adding no members.
 */
package com.lorriria.ns.image;

public interface PhotographicRGBImage extends RGBImage, PhotographicImage{

}
