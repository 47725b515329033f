/*
 * Abstract, serializable base for image fingerprints: both constructors have the subclass's
 * computeFingerPrint build the fingerprint from a width, height and int pixel array, and compare
 * scores one fingerprint against another.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import com.lorriria.gs.gems.codec.image.SourceImage;

import java.io.Serializable;

public abstract class SkuFingerprint implements Serializable {
	String filterName;
	abstract float compare(SkuFingerprint fp);
	abstract void computeFingerPrint(int w, int h, int[] rgbAr);
	SourceImage icon;
	
	SkuFingerprint(int width, int height, int[] rgbAr) {
		computeFingerPrint(width, height, rgbAr);
	}
	
	public SkuFingerprint(String filterName, SourceImage rgb24, SourceImage icon) {
		this.filterName = filterName;
		this.icon = icon;
		// The image's source array must be an int[], or this cast throws ClassCastException.
		computeFingerPrint(rgb24.getLogicWidth(), rgb24.getLogicHeight(), (int[])rgb24.getSourceArray());
	}
	
	public SourceImage getIcon() {
		return icon;
	}

}
