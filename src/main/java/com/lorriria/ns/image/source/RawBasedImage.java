/*
 * Describes an RGB photographic image backed by raw Bayer data, with per-pixel filter colour
 * lookup and green-row tests.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.image.PhotographicRGBImage;
import com.lorriria.ns.image.RGBColor;
import com.lorriria.ns.image.RawBayerImage;

public interface RawBasedImage extends PhotographicRGBImage {

	RawBayerImage getRawBayerImage();

	RGBColor getBayerPatternColor(int x, int y);

	boolean isGreen1(int y);
}
