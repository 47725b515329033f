package com.lorriria.ns.validating;

import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.image.source.RGBPixelsSource;
import com.lorriria.ns.symbology.SymbolImages;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.stamp.serialization.NSProjectSerializationTools;

import java.io.IOException;
import java.io.StringReader;
import java.util.Random;

/** Test inputs: a stamp project and photographed-like Data Matrix images of its code. */
public final class DataMatrixImages {

    /**
     * This is also the stamp text in PROJECT_YAML, by which the project finds this stamp.
     */
    public static final String TEXT = "HELLO-1234567";

    /**
     * One 32 x 8 Data Matrix stamp; its anti-copy area lies right of the code (36 to 46 mm from the first module
     * centre), where a 60 lpi line screen at 45 degrees puts its spot near (15, 15) of the 64 x 64 spectrum.
     */
    public static final String PROJECT_YAML = String.join("\n",
            "# NSProjectSerialization_V1",
            "name: test-project",
            "version: \"1.0\"",
            "nsCoreComplianceVersion: \"2.16\"",
            "decoding:",
            "  decoderType: DELTA",
            "  minRaster: 5.0",
            "  maxRaster: 18.0",
            "  grayscalers: [ \"G\", \"Y\" ]",
            "stamps: !<java.util.ArrayList>",
            "  - !<com.lorriria.ns.validating.stamp.serialization.StampConfig>",
            "    name: stamp1",
            "    text: " + TEXT,
            "    symbolType: DMX",
            "    symbolDimensions: { width: 8, height: 32 }",
            "    physicalDimensions: { width: 31.0, height: 7.0 }",
            "    validation:",
            "      samplingGrayscaler: !<com.lorriria.ns.image.filter.grayscaler.GreenGrayscaler> {}",
            "      antiDiyConfig:",
            "        antiCopyChecker: FFT",
            "        grayscaler: !<com.lorriria.ns.image.filter.grayscaler.GreenGrayscaler> {}",
            "        areas:",
            "          - name: area1",
            "            coordinates: { x: 36.0, y: -1.5, width: 10.0, height: 10.0 }",
            "            lpi: 60",
            "            orientation: 45",
            "            fftSpotRect: { x: 10, y: 10, width: 20, height: 20 }",
            "            threshold: 2.0",
            "");

    private DataMatrixImages() {
    }

    public static NSProject project() throws IOException {
        // The reader needs the first line "# NSProjectSerialization_V1"; without it, it throws an
        // IOException saying "missing version".
        return NSProjectSerializationTools.INSTANCE.read(new StringReader(PROJECT_YAML));
    }

    /**
     * The code as {@link SymbolImages} renders it at the given module size, and right of it 14 modules of a 45 degree
     * line screen, or flat, with the same noise.
     */
    public static RGBPixelsSource image(int module, boolean screened, long seed) throws Exception {
        MonochromePixelsSource code = SymbolImages.render(SymbolImages.dmModules(TEXT), module);
        // At 60 lpi one line is 25.4 / 60 = 0.423 mm; for a 16-pixel module this gives about 7.0
        // pixels.
        float period = 25.4f / 60 * module * 31 / 30.03f; // one screen line, in pixels
        // The added strip is 14 modules wide and as high as the code.
        int w = code.getWidth() + 14 * module, h = code.getHeight();
        // Seeded, so the same seed always gives the same noise.
        Random random = new Random(seed);
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v;
                if (x < code.getWidth()) {
                    v = code.getValue(x, y);
                } else {
                    // (x + y) / sqrt(2) is the distance along the diagonal, so the lines run at 45
                    // degrees. Before noise, screened grey swings from 30 to 220, and flat grey
                    // stays at 220.
                    double screen = screened ? 95 * Math.cos(2 * Math.PI * (x + y) / Math.sqrt(2) / period) : 95;
                    // Gaussian noise of 6 grey levels, clamped to 0..255.
                    v = (int) Math.max(0, Math.min(255, Math.round(125 + screen + 6 * random.nextGaussian())));
                }
                // The grey goes into red, green and blue alike, so the G and Y grayscalers read
                // the same value.
                rgb[y * w + x] = v << 16 | v << 8 | v;
            }
        }
        return new RGBPixelsSource(w, h, rgb);
    }
}
