/*
 * Checks three behaviours: failed decodes by the createQcLabelDecoder decoder leave the caller's
 * raster settings as they were, per-channel level queries read the named channel, and the
 * high-limit average of a two-level histogram.
 */
package com.lorriria.gs.gems.codec.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorriria.gs.gems.codec.image.ColorChannel;
import com.lorriria.gs.gems.codec.image.Histogram;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;

import org.junit.Test;

public class QrDecoderTest {

	@Test
	public void failedQcDecodingLeavesTheParametersUnchanged() throws Exception {
		QrDecoderParams params = new QrDecoderParams();
		// The params object stays with the test, so any change the decoder made to it would show
		// in the assertions.
		params.setMinRaster(9.5f);
		params.setMaxRaster(10.5f);
		QrDecoder decoder = QrDecoder.createQcLabelDecoder(params);
		// An all-zero 200 by 200 image holds no symbol, so both decodes must fail.
		SourceImage blank = SourceImage.newImage(ImageType.BYTE_8, 200, 200, new byte[200 * 200], 1);

		assertFalse(decoder.decode(blank, 0, 0, 200, 200).isSuccessfull());
		assertFalse(decoder.decode(blank, 0, 0, 200, 200).isSuccessfull());
		assertEquals(9.5f, params.getMinRaster(), 0f);
		// The raster step is never set here and must still read 1.1 after both failures.
		assertEquals(1.1f, params.getRasterStep(), 0f);
	}

	@Test
	public void levelsAndDynamicAreThoseOfTheAskedChannel() {
		int[] rgb = new int[100 * 100];
		for (int i = 0; i < rgb.length; i++) {
			// red alternates 1 and 255 over the full 8-bit range, green and blue stay flat at 128
			rgb[i] = (i % 2 == 0 ? 1 : 255) << 16 | 128 << 8 | 128;
		}
		SourceImage image = SourceImage.newImage(ImageType.INT_RGB_3X8, 100, 100, rgb, 1);
		// Blue, flat at 128, becomes the monochrome channel while the queries name red, so the
		// results must come from red's spread.
		image.selectMonochromeChannel(ColorChannel.BLUE);

		assertEquals(252, image.getDynamic(ColorChannel.RED));
		assertEquals(98, image.getDynamicPercent(ColorChannel.RED));
	}

	@Test
	public void averageHighLimitCountsTheHighestLevel() {
		Histogram histogram = new Histogram();
		histogram.add(10);
		histogram.add(20);

		// With one sample at 10 and one at 20, a 50 percent limit must return the top level, 20.
		assertEquals(20f, histogram.getAverageHighLimit(50f), 0f);
	}
}
