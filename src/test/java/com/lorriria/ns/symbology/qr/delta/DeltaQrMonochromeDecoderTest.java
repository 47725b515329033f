/*
 * Renders a version 2, level H, mask 6 QR symbol at 24 pixels per module and checks that the phone
 * Delta QR decoder, built with the bounds 8 and 18, returns null for it.
 */
package com.lorriria.ns.symbology.qr.delta;

import static org.junit.Assert.assertNull;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorriria.ns.symbology.SymbolImages;

import org.junit.Test;

public class DeltaQrMonochromeDecoderTest {

	@Test
	public void moduleSizeOutsideTheRasterRangeIsNotDecoded() throws Exception {
		assertNull(DeltaQrMonochromeDecoder.makeDeltaQrDecoderForPhone(8, 18)
				.decode(SymbolImages.render(SymbolImages.qrModules("HELLO-QR-42", ErrorCorrectionLevel.H, 2, 6), 24)));
	}
}
