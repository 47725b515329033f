/*
 * Maps each raw channel linearly from its measured min..max onto 0..255; for example min 1000, max
 * 5000 and value 3000 give 255·2000/4000 = 127.
 */
package com.lorriria.ns.image.filter.balancer;

import com.lorriria.common.math.Maths;
import com.lorriria.ns.image.ImageChannelMetrics;
import com.lorriria.ns.image.source.RawBasedImage;

public class RawImage8BitsBalancer extends RawImageAbstractBalancer {

    public RawImage8BitsBalancer(RawBasedImage source) {
        super(source);
    }

    @Override
    protected int getBalancedValue(int value, ImageChannel channel, ImageChannelMetrics metrics) {
        // Linear stretch from the channel's measured min and max; results outside 0..255 are
        // clamped.
        return Maths.constrained(convertRawTo8Bits(value, metrics.getMaxValue(), metrics.getMinValue()), 0, 255) & 0xFF;
    }

    /**
     * Packed values are refused; pixels are read through the per-channel getters or getRGB.
     */
    @Override
    public int[] getValues() {
        throw new UnsupportedOperationException("RGB values are not available ");
    }
}
