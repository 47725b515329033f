/*
 * Builds a project with a legacy decoder that holds a QR and a Data Matrix stamp. It validates a
 * rendered QR image and checks that the QR stamp is chosen and that the fingerprint has one byte
 * per module.
 */
package com.lorriria.ns.validating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.fingerprint.serializer.V2_FingerprintSerializer;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.reports.ValidationReport;
import com.lorriria.ns.symbology.SymbolImages;
import com.lorriria.ns.validating.stamp.NSProject;

import org.junit.Test;

public class QrStampValidationTest {

	@Test
	public void qrStampImageGivesValidReportWithFingerprint() throws Exception {
		NSProject project = SymbolImages.project("DEFAULT_LEGACY_DECODER", "HELLO-QR-42", "HELLO-1234567");
		// Version 2, level M, mask 3 at 14 px per module. Version 2 is 25 x 25 modules, which
		// gives the 25 * 25 below.
		ValidationReport report = MultiImagesParallelValidator.makeMultiImagesParallelValidator(null, project, SymbolType.QR, false)
				.validate(null, SymbolImages.asRgb(SymbolImages.render(
						SymbolImages.qrModules("HELLO-QR-42", ErrorCorrectionLevel.M, 2, 3), 14)));

		assertTrue(report.toString(), report instanceof ValidImageReport);
		ValidImageReport valid = (ValidImageReport) report;
		// The QR stamp is matched out of the two in the project.
		assertEquals("qr", valid.getStamp().getName());
		// A 12-byte header, then one byte a module.
		assertEquals(12 + 25 * 25, V2_FingerprintSerializer.INSTANCE.toBytes(valid.getSamplingReport().getFingerprint()).length);
	}
}
