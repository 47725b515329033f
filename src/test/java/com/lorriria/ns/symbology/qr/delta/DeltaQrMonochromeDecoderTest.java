package com.lorriria.ns.symbology.qr.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.symbology.SymbolImages;

import org.junit.Test;

public class DeltaQrMonochromeDecoderTest {

	@Test
	public void phoneDecoderReadsTextAndFormatInfos() throws Exception {
		DecodingReport report = DeltaQrMonochromeDecoder.makeDeltaQrDecoderForPhone(8, 18)
				.decode(SymbolImages.render(SymbolImages.qrModules("HELLO-QR-42", ErrorCorrectionLevel.H, 2, 6), 12));

		assertEquals("HELLO-QR-42", report.getCode().getText());
		// Version, error correction level and mask as read from the format information.
		assertEquals("2 H 6 : 25x25", report.getCode().getSymbologyVersion());
		assertEquals(25, report.getDecodedWidth());
		assertEquals(12f, report.getModuleSize(), 0.5f);
	}

	@Test
	public void moduleSizeOutsideTheRasterRangeIsNotDecoded() throws Exception {
		assertNull(DeltaQrMonochromeDecoder.makeDeltaQrDecoderForPhone(8, 18)
				.decode(SymbolImages.render(SymbolImages.qrModules("HELLO-QR-42", ErrorCorrectionLevel.H, 2, 6), 24)));
	}
}
