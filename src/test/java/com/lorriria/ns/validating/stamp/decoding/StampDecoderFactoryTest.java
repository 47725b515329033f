/*
 * Builds decoders through NSProject.makeDecoderForPhone and runs them inside a decode-only quality
 * validator on rendered symbols. The legacy decoder must read both a Data Matrix and a QR code
 * from one mixed decoder, find no code in a blank image, and report module size, matrices and
 * sampling points. The Delta decoder must read a QR code and its format information.
 */
package com.lorriria.ns.validating.stamp.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.symbology.SymbolImages;
import com.lorriria.ns.symbology.dm.DmSymbology;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.validators.imagequality.DecodeOnlyImageStampQualityValidator;

import org.junit.Test;

/**
 * The decoders of a project as the SDK's decode-only scan builds and runs them.
 */
public class StampDecoderFactoryTest {

	private static final String QR_TEXT = "https://example.com/p/12345";
	private static final String DM_TEXT = "HELLO-1234567";

	/**
	 * Renders the modules at modulePixels per module, converts the result to RGB and runs the
	 * project's phone decoder for the type on it.
	 */
	private static ImageStampQualityReport decode(NSProject project, SymbolType type, BitMatrix modules, int modulePixels) {
		return new DecodeOnlyImageStampQualityValidator(project, project.makeDecoderForPhone(type))
				.validate(SymbolImages.asRgb(SymbolImages.render(modules, modulePixels)));
	}

	@Test
	public void legacyDecoderReadsDataMatrixAndQrCodes() throws Exception {
		NSProject project = SymbolImages.project("DEFAULT_LEGACY_DECODER", QR_TEXT, DM_TEXT);
		// Sampling points are offset by this quiet zone, counted in modules.
		int q = SymbolImages.QUIET_ZONE_MODULES;

		BitMatrix dm = SymbolImages.dmModules(DM_TEXT);
		// The combined QR and DMX decoder must pick the Data Matrix symbology by itself.
		DecodingReport dmReport = decode(project, SymbolType.QR_AND_DMX, dm, 12).getDecodingReport();
		Code2D dmCode = dmReport.getCode();
		assertEquals(DM_TEXT, dmCode.getText());
		assertEquals(DmSymbology.INSTANCE, dmCode.getSymbology());
		assertEquals(32, dmReport.getDecodedWidth());
		assertEquals(12f, dmReport.getModuleSize(), 0.5f);
		// The printing matrix is encoded again from the data codewords.
		assertTrue(SymbolImages.sameModules(dm, dmCode.getPrintingMatrix()));
		// Sampling points are module centres, from the top-left to the bottom-right module.
		float[] sampling = dmReport.getLinearSamplingCoordinates();
		// The first pair is the x and y of the top left module centre: quiet zone plus half a
		// module, times 12 px, within 4 px.
		assertEquals((q + 0.5f) * 12, sampling[0], 4f);
		assertEquals((q + 0.5f) * 12, sampling[1], 4f);
		// The last pair is the centre of column 31 and row 7, the bottom right module of the 32 x
		// 8 symbol.
		assertEquals((q + 31.5f) * 12, sampling[sampling.length - 2], 4f);
		assertEquals((q + 7.5f) * 12, sampling[sampling.length - 1], 4f);

		// Version 3, level Q, mask 5, which the decoder must report as 29 x 29.
		BitMatrix qr = SymbolImages.qrModules(QR_TEXT, ErrorCorrectionLevel.Q, 3, 5);
		DecodingReport qrReport = decode(project, SymbolType.QR_AND_DMX, qr, 12).getDecodingReport();
		Code2D qrCode = qrReport.getCode();
		assertEquals(QR_TEXT, qrCode.getText());
		assertEquals("3 Q 5 : 29x29", qrCode.getSymbologyVersion());
		assertEquals(12f, qrReport.getModuleSize(), 0.5f);
		assertTrue(SymbolImages.sameModules(qr, qrReport.getReadMatrix()));
		assertTrue(SymbolImages.sameModules(qr, qrCode.getPrintingMatrix()));
		sampling = qrReport.getLinearSamplingCoordinates();
		assertEquals((q + 0.5f) * 12, sampling[0], 4f);
		// The last value is the y of row 28, the bottom row of 29.
		assertEquals((q + 28.5f) * 12, sampling[sampling.length - 1], 4f);
	}

	@Test
	public void legacyDecoderFindsNoCodeInAnImageWithout() throws Exception {
		NSProject project = SymbolImages.project("DEFAULT_LEGACY_DECODER", QR_TEXT, DM_TEXT);
		ImageStampQualityReport report = new DecodeOnlyImageStampQualityValidator(project, project.makeDecoderForPhone(SymbolType.QR_AND_DMX))
				.validate(SymbolImages.asRgb(SymbolImages.blank(400, 300)));

		// Either no decoding report at all or one without a code is accepted.
		assertTrue(report.getDecodingReport() == null || report.getDecodingReport().getCode() == null);
		assertTrue(report.getFailures().toString(), report.getFailures().toString().contains("NO_CODE"));
	}

	@Test
	public void deltaDecoderReadsQrCodeAndItsFormatInfos() throws Exception {
		// Same project layout as the legacy tests, but with the DELTA decoder type and a short QR
		// text.
		NSProject project = SymbolImages.project("DELTA", "HELLO-QR-42", DM_TEXT);
		DecodingReport report = decode(project, SymbolType.QR,
				SymbolImages.qrModules("HELLO-QR-42", ErrorCorrectionLevel.H, 2, 6), 12).getDecodingReport();

		assertEquals("HELLO-QR-42", report.getCode().getText());
		// Version, error correction level and mask as read from the format information.
		assertEquals("2 H 6 : 25x25", report.getCode().getSymbologyVersion());
		// Version 2 is 25 modules wide.
		assertEquals(25, report.getDecodedWidth());
		assertEquals(12f, report.getModuleSize(), 0.5f);
	}
}
