package com.lorriria.ns.symbology.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.symbology.SymbolImages;

import org.junit.Test;

public class QRRobustMonochromeDecoderTest {

	@Test
	public void decodesQrCodeWithVersionModuleSizeAndPrintingMatrix() throws Exception {
		BitMatrix modules = SymbolImages.qrModules("https://example.com/p/12345", ErrorCorrectionLevel.Q, 3, 5);
		DecodingReport report = QRRobustMonochromeDecoder.INSTANCE.decode(SymbolImages.render(modules, 12));

		Code2D code = report.getCode();
		assertEquals("https://example.com/p/12345", code.getText());
		assertEquals("3 Q 5 : 29x29", code.getSymbologyVersion());
		assertEquals(29, report.getDecodedWidth());
		assertEquals(12f, report.getModuleSize(), 0.5f);
		assertTrue(SymbolImages.sameModules(modules, report.getReadMatrix()));
		// The printing matrix is encoded again from the raw data codewords.
		assertTrue(SymbolImages.sameModules(modules, code.getPrintingMatrix()));
		float[] sampling = report.getLinearSamplingCoordinates();
		int q = SymbolImages.QUIET_ZONE_MODULES;
		assertEquals((q + 0.5f) * 12, sampling[0], 4f);
		assertEquals((q + 28.5f) * 12, sampling[sampling.length - 1], 4f);
	}

	@Test
	public void imageWithoutCodeGivesNoCode() {
		assertNull(QRRobustMonochromeDecoder.INSTANCE.decode(SymbolImages.blank(400, 300)).getCode());
	}
}
