/*
 * Tests AntiDiyChecker.checkAnticopy on synthetic grey images. A YAML project defines three stamps
 * that share one area at 40 lpi and 45 degrees. Two of them use the FFT checker with the POLY
 * analyzer, one of those with dualPeak, and the third uses the ARTWORK checker. check gives the
 * report a regular grid of module centres and paints a cosine screen of a chosen period, angle and
 * number of directions, then returns the verdict.
 */
package com.lorriria.ns.anticopy.antidiy.authenticatableness;

import static org.junit.Assert.assertEquals;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.source.RGBPixelsSource;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.AntiCopyChecker.CopyStatus;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validating.stamp.serialization.NSProjectSerializationTools;

import java.io.StringReader;
import java.util.Random;

import org.junit.Test;

/**
 * A 20 x 20 mm code of 20 x 20 modules, seen at 10 px/mm with its first module centre at (20, 20);
 * the checked area is 1 to 15 mm from that centre, flat or screened (lines or dots) at 40 lpi.
 */
public class AntiDiyCheckerTest {

    /**
     * The last line follows the ART-1 stamp and is indented like area fields, so the threshold
     * belongs to that stamp's area1.
     */
    private static final String PROJECT = "# NSProjectSerialization_V1\n"
            + "name: anticopy\n"
            + "stamps: !<java.util.ArrayList>\n"
            + stamp("POLY-1", "FFT", "    fftAnalyzer: POLY\n")
            + stamp("POLY-2", "FFT", "    fftAnalyzer: POLY\n    dualPeak: true\n")
            + stamp("ART-1", "ARTWORK", "")
            + "            threshold: 0.25\n";

    /**
     * Builds one stamp's YAML with the checker name filled in. extra is written at four-space
     * indent and each four-space run is widened to eight, placing it under antiDiyConfig. For
     * example "    dualPeak: true\n" becomes "        dualPeak: true\n".
     */
    private static String stamp(String text, String checker, String extra) {
        return "  - !<com.lorriria.ns.validating.stamp.serialization.StampConfig>\n"
                + "    name: " + text + "\n"
                + "    text: " + text + "\n"
                + "    symbolType: DMX\n"
                + "    symbolDimensions: { width: 20, height: 20 }\n"
                + "    physicalDimensions: { width: 20.0, height: 20.0 }\n"
                + "    validation:\n"
                + "      samplingGrayscaler: !<com.lorriria.ns.image.filter.grayscaler.GreenGrayscaler> {}\n"
                + "      antiDiyConfig:\n"
                + "        antiCopyChecker: " + checker + "\n"
                + "        grayscaler: !<com.lorriria.ns.image.filter.grayscaler.GreenGrayscaler> {}\n"
                + extra.replace("    ", "        ")
                + "        areas:\n"
                + "          - name: area1\n"
                + "            coordinates: { x: 1.0, y: 1.0, width: 14.0, height: 14.0 }\n"
                + "            lpi: 40\n"
                + "            orientation: 45\n";
    }

    private static CopyStatus check(String stampText, double periodMm, double orientationDegrees, int screenDirections) throws Exception {
        // The project is parsed anew on every call, and the stamp is found by its text.
        Stamp stamp = NSProjectSerializationTools.INSTANCE.read(new StringReader(PROJECT)).getStampProvider().getStamp(stampText);
        DecodingReport report = new DecodingReport();
        // Holds interleaved x, y pairs. Module i lies at column i % 20 and row i / 20, 10 px apart
        // from (20, 20), so module 21 is at (30, 30).
        float[] moduleCentres = new float[20 * 20 * 2];
        for (int i = 0; i < 20 * 20; i++) {
            moduleCentres[2 * i] = 20 + 10 * (i % 20);
            moduleCentres[2 * i + 1] = 20 + 10 * (i / 20);
        }
        report.setLinearSamplingCoordinates(moduleCentres);
        report.setDecodedSize(20, 20);
        // A fixed seed makes every call draw the same noise, so results repeat.
        Random noise = new Random(7);
        double a = Math.toRadians(orientationDegrees);
        int[] rgb = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // u and v are the pixel's offset from the first module centre, in mm at 10 px/mm,
                // rotated by the screen angle. At 45 degrees, pixel (30, 20) gives u ≈ 0.71 and v
                // ≈ -0.71.
                double u = ((x - 20) * Math.cos(a) + (y - 20) * Math.sin(a)) / 10;
                double v = (-(x - 20) * Math.sin(a) + (y - 20) * Math.cos(a)) / 10;
                // One direction adds lines varying along u. A second adds the perpendicular set
                // along v, which makes dots. Each set has amplitude 40 around grey 128.
                double screen = (screenDirections > 0 ? 40 * Math.cos(2 * Math.PI * u / periodMm) : 0)
                        + (screenDirections > 1 ? 40 * Math.cos(2 * Math.PI * v / periodMm) : 0);
                int grey = (int) Math.round(128 + screen + 4 * noise.nextGaussian());
                // The same grey goes into red, green and blue, so the green grayscaler reads it
                // unchanged.
                rgb[y * 240 + x] = grey << 16 | grey << 8 | grey;
            }
        }
        return AntiDiyChecker.checkAnticopy(new RGBPixelsSource(240, 240, rgb), stamp, report, new Metrics()).getCopyStatus();
    }

    @Test
    public void polygonAnalyzerFindsTheScreenOfTheAreasLpiAndOrientation() throws Exception {
        // 25.4 / 40 ≈ 0.635 mm is one period at 40 lpi, matching the area.
        assertEquals(CopyStatus.ORIGINAL, check("POLY-1", 25.4 / 40, 45, 2));
        assertEquals(CopyStatus.COPY, check("POLY-1", 25.4 / 40, 45, 0));
        // Right period, but 20 degrees instead of the area's 45.
        assertEquals(CopyStatus.COPY, check("POLY-1", 25.4 / 40, 20, 2));
        // with dualPeak the perpendicular peak of a dot screen is needed too: lines alone are no screen
        assertEquals(CopyStatus.ORIGINAL, check("POLY-2", 25.4 / 40, 45, 2));
        assertEquals(CopyStatus.COPY, check("POLY-2", 25.4 / 40, 45, 1));
    }

    @Test
    public void artworkCheckerFindsAPatternOfItsRaster() throws Exception {
        // the area is sampled every 25.4 / (6 * lpi) mm; the artwork raster is 5.2 samples
        assertEquals(CopyStatus.ORIGINAL, check("ART-1", 5.2 * 25.4 / 240, 30, 2));
        // With no screen, the noise alone must not show the ≈ 0.550 mm raster period (5.2 * 25.4 /
        // 240).
        assertEquals(CopyStatus.COPY, check("ART-1", 5.2 * 25.4 / 240, 30, 0));
    }
}
