/*
 * Paints Quark symbols with QuarkSymbolPainter and checks that they decode, each time through a
 * decoder from a different factory call. The phone decoder reads an upright symbol with one
 * corrupted codeword, and returns only diagnostics on random noise. The QC label decoder reads
 * dark dots. The QC cap decoder reads bright dots turned by 12 degrees. The phone test feeds RGB
 * images carrying metric hints. The QC tests feed single-byte grey images made by monochrome.
 */
package com.lorriria.ns.symbology.quark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.hints.ImageMetricsBooleanHints;
import com.lorriria.ns.image.hints.ImageMetricsRasterHints;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.image.source.RGBPixelsSource;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.validating.stamp.decoding.QcStampDecoderFactory;
import com.lorriria.ns.validation.DecodingConfig;
import com.lorriria.ns.validation.QuarkDecodingConfig;

import java.util.Random;

import org.junit.Test;

public class QuarkDecoderFactoryTest {

    /** A 24 x 8 mm code at 10 px/mm: rasters of 10 to 10.5 px. */
    private static DecodingConfig phoneConfig() {
        DecodingConfig config = new DecodingConfig();
        QuarkDecodingConfig quark = config.getQuark();
        // Both raster margins are zeroed, so the accepted range comes only from the size bounds
        // set below and the image's pixels per millimetre.
        quark.setQuarkMarginBelowMinRaster(0);
        quark.setQuarkMarginAboveMaxRaster(0);
        quark.getQuarkDefinition().setMinCodeWidthInMm(23.5f);
        quark.getQuarkDefinition().setMinCodeHeightInMm(7.5f);
        quark.getQuarkDefinition().setMaxCodeWidthInMm(24.15f);
        quark.getQuarkDefinition().setMaxCodeHeightInMm(7.35f);
        return config;
    }

    private static RGBPixelsSource phoneImage(int[] rgb, int w, int h) {
        RGBPixelsSource image = new RGBPixelsSource(w, h, rgb);
        // The hints give the decoder the whole image as its region, 10 pixels per millimetre, and
        // a symbol aligned with that region.
        image.getImageMetrics().setImageMetric(ImageMetricsAreaHints.SYMBOL_ROI, new IntRectangle(0, 0, w, h));
        image.getImageMetrics().setImageMetric(ImageMetricsRasterHints.IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER, 10f);
        image.getImageMetrics().setImageMetric(ImageMetricsBooleanHints.SYMBOL_IS_ALIGNED_WITH_ROI, true);
        return image;
    }

    @Test
    public void phoneDecoderReadsAQuarkAndGivesOnlyDiagnosticsOnNoise() {
        byte[] codewords = QuarkSymbolPainter.codewords(QuarkSymbolPainter.sevenBitsData("AB1234"));
        codewords[3] ^= 0x5a; // one atom misread, corrected by Reed-Solomon
        // The painter places the top left corner at (40, 40) with a raster of 10 px and no
        // rotation. The dot size of 10 equals the raster, so the dark modules (grey 40) touch on a
        // bright background (grey 230).
        int[] grey = QuarkSymbolPainter.paint(320, 160, codewords, 40, 40, 10, 0, 10, false, 40, 230);
        int[] rgb = new int[grey.length];
        // Copies the grey level into all three channels, e.g. 230 becomes 0xE6E6E6.
        for (int i = 0; i < grey.length; i++) {
            rgb[i] = grey[i] << 16 | grey[i] << 8 | grey[i];
        }
        DecodingReport report = QuarkDecoderFactory.INSTANCE.makeQuarkDecoderForPhone(phoneConfig())
                .decode(phoneImage(rgb, 320, 160));
        assertEquals("AB1234", report.getCode().getText());
        // The painted raster of 10 px is the value the xRaster diagnostic must show.
        assertEquals("10.0", report.getDiagnostic().get("xRaster"));

        // The fixed seed makes the noise the same on every run; each pixel gets a random 24-bit
        // RGB value.
        Random random = new Random(1);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = random.nextInt(1 << 24);
        }
        report = QuarkDecoderFactory.INSTANCE.makeQuarkDecoderForPhone(phoneConfig()).decode(phoneImage(rgb, 320, 160));
        assertNull(report.getCode());
        // Even without a code, the report carries the search diagnostics.
        assertNotNull(report.getDiagnostic().get("bestNrLocators"));
    }

    @Test
    public void qcLabelDecoderReadsDarkDotsOnALabel() throws Exception {
        // Unlike the phone test, the six characters go in as raw bytes, not packed as 7-bit
        // characters.
        byte[] codewords = QuarkSymbolPainter.codewords("QC-LBL".getBytes());
        // A raster of 8 with dots of 6 leaves a 2 px bright gap between neighbouring dark dots.
        int[] grey = QuarkSymbolPainter.paint(260, 130, codewords, 30, 30, 8, 0, 6, false, 30, 220);
        DecodingConfig config = new DecodingConfig();
        // The painted raster of 8 lies inside the configured 8 to 9 range.
        config.setMinRaster(8);
        config.setMaxRaster(9);
        MonochromeDecoder2D decoder = (MonochromeDecoder2D) QcStampDecoderFactory.INSTANCE.createQcDecoder(SymbolType.QUARK, null, config);
        assertEquals("QC-LBL", decoder.decode(monochrome(grey, 260, 130)).getCode().getText());
    }

    @Test
    public void qcCapsDecoderReadsATurnedQuarkOfBrightDrops() throws Exception {
        byte[] codewords = QuarkSymbolPainter.codewords("CAPS42".getBytes());
        // Origin (60, 40), raster 8, turned by 12 degrees, with 5 px bright dots (grey 220) on
        // dark (grey 30).
        int[] grey = QuarkSymbolPainter.paint(300, 200, codewords, 60, 40, 8, 12, 5, true, 30, 220);
        MonochromeDecoder2D decoder = QuarkDecoderFactory.INSTANCE.makeQuarkDecoderForQcCap(8, 9, false);
        assertEquals("CAPS42", decoder.decode(monochrome(grey, 300, 200)).getCode().getText());
    }

    /**
     * Each grey value from 0 to 255 is narrowed to a byte, so 220 is stored as -36 with the same
     * eight bits.
     */
    private static MonochromePixelsSource monochrome(int[] grey, int w, int h) {
        byte[] pixels = new byte[grey.length];
        for (int i = 0; i < grey.length; i++) {
            pixels[i] = (byte) grey[i];
        }
        return new MonochromePixelsSource(w, h, pixels);
    }
}
