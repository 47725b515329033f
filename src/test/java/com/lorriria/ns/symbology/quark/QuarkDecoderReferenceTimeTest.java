/*
 * Starts the background preload of the bundled noise image, then asks for the reference decoding
 * time twice. The time must be non-negative, and the second call must give the same value, so it
 * is measured once and kept.
 */
package com.lorriria.ns.symbology.quark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuarkDecoderReferenceTimeTest {

    @Test
    public void decodesTheBundledNoiseImageOnceAndKeepsItsTime() {
        QuarkDecoderReferenceTime.INSTANCE.preloadNoiseImageInBackground();
        long referenceTime = QuarkDecoderReferenceTime.INSTANCE.getReferenceTimeInMs();
        assertTrue(referenceTime >= 0);
        assertEquals(referenceTime, QuarkDecoderReferenceTime.INSTANCE.getReferenceTimeInMs());
    }
}
