package com.lorriria.gs.gems.codec.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;

import org.junit.Test;

public class QrDecoderTest {

	@Test
	public void failedQcDecodingLeavesTheParametersUnchanged() throws Exception {
		QrDecoderParams params = new QrDecoderParams();
		params.setMinRaster(9.5f);
		params.setMaxRaster(10.5f);
		QrDecoder decoder = QrDecoder.createQcLabelDecoder(params);
		SourceImage blank = SourceImage.newImage(ImageType.BYTE_8, 200, 200, new byte[200 * 200], 1);

		// An all-black image never decodes. The second run would see any change the first left on
		// the shared params.
		assertFalse(decoder.decode(blank, 0, 0, 200, 200).isSuccessfull());
		assertFalse(decoder.decode(blank, 0, 0, 200, 200).isSuccessfull());
		assertEquals(9.5f, params.getMinRaster(), 0f);
		// The step is never set here, so it must still be the 1.1 the params held.
		assertEquals(1.1f, params.getRasterStep(), 0f);
	}
}
