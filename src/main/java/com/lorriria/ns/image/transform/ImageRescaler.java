/*
 * Contract for rescaling images, with one overload for monochrome images and one for RGB images.
 */
package com.lorriria.ns.image.transform;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;

/**
 * Image rescaler.
 * 
 */
public interface ImageRescaler {

	public abstract MonochromeImage rescale(MonochromeImage image);

	public abstract RGBImage rescale(RGBImage image);

}
