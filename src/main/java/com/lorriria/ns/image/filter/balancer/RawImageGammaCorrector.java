package com.lorriria.ns.image.filter.balancer;

import com.lorriria.ns.image.ImageChannelMetrics;
import com.lorriria.ns.image.source.RawBasedImage;

/**
 * Applies a 1/2.2 power curve to each raw value, measured from the channel minimum and scaled by
 * the channel range, then maps it onto 0..255.
 */
public class RawImageGammaCorrector extends RawImageAbstractBalancer {
	private static final float gamma = 2.2f;
	private static final float gammaInv = 1 / gamma;

	public RawImageGammaCorrector(RawBasedImage source) {
		super(source);
	}

	@Override
	protected int getBalancedValue(int value, ImageChannel channel, ImageChannelMetrics metrics) {
		// Example: a range of 4000 and value minus min of 1000 give 0.25^(1/2.2) ≈ 0.53, so 135.
		float v = (float) Math.max(0, value - metrics.getMinValue());
		float delta = Math.min(1, v / metrics.getRange());
		return (int) Math.floor(Math.pow(delta, gammaInv) * 255);
	}
}
