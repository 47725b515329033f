/*
 * Stretches each raw channel from min..max to 8 bits, then adds a fixed per-channel gain computed
 * once in the constructor from that channel's average.
 */
package com.lorriria.ns.image.filter.balancer;

import com.lorriria.common.math.Maths;
import com.lorriria.ns.image.ImageChannelMetrics;
import com.lorriria.ns.image.source.RawBasedImage;

import java.util.EnumMap;

public class RawImageGainAdder extends RawImageAbstractBalancer {

	private EnumMap<ImageChannel, Integer> gainForChannel = new EnumMap<RawImageAbstractBalancer.ImageChannel, Integer>(ImageChannel.class);

	/**
	 * Adds to each channel a gain that brings its 8 bits average towards 128.
	 * @param source
	 */
	public RawImageGainAdder(RawBasedImage source) {
		super(source);

		gainForChannel.put(RawImageAbstractBalancer.ImageChannel.RED_RAW_CHANNEL, determineGain(imageMetrics.getImageMetric(RawImageAbstractBalancer.ImageChannel.RED_RAW_CHANNEL)));
		gainForChannel.put(RawImageAbstractBalancer.ImageChannel.GREEN1_RAW_CHANNEL, determineGain(imageMetrics.getImageMetric(RawImageAbstractBalancer.ImageChannel.GREEN1_RAW_CHANNEL)));
		gainForChannel.put(RawImageAbstractBalancer.ImageChannel.GREEN2_RAW_CHANNEL, determineGain(imageMetrics.getImageMetric(RawImageAbstractBalancer.ImageChannel.GREEN2_RAW_CHANNEL)));
		gainForChannel.put(RawImageAbstractBalancer.ImageChannel.BLUE_RAW_CHANNEL, determineGain(imageMetrics.getImageMetric(RawImageAbstractBalancer.ImageChannel.BLUE_RAW_CHANNEL)));
	}

	/**
	 * Converts the raw average to 8 bits with the channel's min and max and returns how far it
	 * lies below 128. A channel whose average is already at or above 128 gets 0, so the gain only
	 * brightens. Example: min 0, max 4000, average 1000 gives 63 and a gain of 65.
	 */
	private static int determineGain(ImageChannelMetrics imageChannelMetrics) {
		int balanceThreshold = 128;
		
		int average8bits = RawImageAbstractBalancer.convertRawTo8Bits(imageChannelMetrics.getAvgValue(), imageChannelMetrics.getMaxValue(), imageChannelMetrics.getMinValue());

		return Math.max(balanceThreshold - average8bits, 0);
	}

	/**
	 * Adds the channel's gain to the stretched value and clips to 0..255.
	 */
	protected int getBalancedValue(int value, ImageChannel channel, ImageChannelMetrics metrics) {
		int balanced8bit = convertRawTo8Bits(value, metrics.getMaxValue(), metrics.getMinValue());
		int gained = gainForChannel.get(channel) + balanced8bit;
		// Clipped to 0..255 before masking, so the gain never wraps around.
		return 0xFF & Maths.constrained(gained, 0, 255);
	}

	@Override
	public int[] getValues() {
		throw new UnsupportedOperationException("RGB values are not available ");
	}
}
