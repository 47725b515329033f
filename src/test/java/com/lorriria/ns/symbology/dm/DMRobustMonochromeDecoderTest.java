package com.lorriria.ns.symbology.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.common.BitMatrix;
import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.symbology.SymbolImages;

import org.junit.Test;

public class DMRobustMonochromeDecoderTest {

	@Test
	public void decodesDataMatrixWithModuleSizeAndPrintingMatrix() throws Exception {
		BitMatrix modules = SymbolImages.dmModules("HELLO-1234567");
		DecodingReport report = DMRobustMonochromeDecoder.INSTANCE.decode(SymbolImages.render(modules, 12));

		Code2D code = report.getCode();
		assertEquals("HELLO-1234567", code.getText());
		assertEquals(DmSymbology.INSTANCE, code.getSymbology());
		assertEquals(modules.getWidth(), report.getDecodedWidth());
		assertEquals(modules.getHeight(), report.getDecodedHeight());
		assertEquals(12f, report.getModuleSize(), 0.5f);
		assertTrue(SymbolImages.sameModules(modules, code.getPrintingMatrix()));
		// The first sampling point is the centre of the top-left module, the last one that of the
		// bottom-right module (within a third of a module).
		float[] sampling = report.getLinearSamplingCoordinates();
		int q = SymbolImages.QUIET_ZONE_MODULES;
		assertEquals((q + 0.5f) * 12, sampling[0], 4f);
		assertEquals((q + 0.5f) * 12, sampling[1], 4f);
		assertEquals((q + modules.getWidth() - 0.5f) * 12, sampling[sampling.length - 2], 4f);
		assertEquals((q + modules.getHeight() - 0.5f) * 12, sampling[sampling.length - 1], 4f);
	}

	@Test
	public void imageWithoutCodeGivesNoCode() {
		assertNull(DMRobustMonochromeDecoder.INSTANCE.decode(SymbolImages.blank(400, 300)).getCode());
	}
}
