/*
 * Drives OcrChecker with an engine that ignores the pixels and returns fixed text at confidence
 * 90. It checks the checker's handling around the engine: the area is cut out and turned a quarter
 * before it reaches the engine, and text outside the configured pattern is refused.
 */
package com.lorriria.ns.validating.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.source.RGBPixelsSource;
import com.lorriria.ns.image.transform.Rotator;
import com.lorriria.ns.ocr.OcrEngineWrapper;
import com.lorriria.ns.ocr.OcrResult;
import com.lorriria.ns.ocr.config.OcrConfigForStamp;
import com.lorriria.ns.ocr.config.TextValidatorConfig;
import com.lorriria.ns.reports.OcrReport;

import org.junit.Test;

public class OcrCheckerTest {

    /** An engine that reads a given text, and records the size of the image it was handed. */
    private static final class GivenTextEngine extends OcrEngineWrapper {
        private final String text;
        /**
         * Size of the last image handed over; each call overwrites it.
         */
        int width;
        int height;

        GivenTextEngine(String text) {
            this.text = text;
        }

        @Override
        protected OcrResult doTesseractOCR(int imageWidth, int imageHeight, byte[] pixels, int bytesPerPixel, int bytesPerLine) {
            width = imageWidth;
            height = imageHeight;
            return new OcrResult(text, 90);
        }

        @Override
        public String getCharset() {
            return "A-Z0-9";
        }

        @Override
        public String getCharsetName() {
            return "upper";
        }
    }

    private static OcrReport read(GivenTextEngine engine) {
        OcrConfigForStamp config = new OcrConfigForStamp();
        config.setGrayscaler("Y");
        // One line of six characters, as PatternValidatorTest shows for lengths per line.
        config.setTextValidator(new TextValidatorConfig(new int[] {6}));
        config.setMinConfidence(50);
        // The engine is set on the shared factory instance before the checker is made, and it
        // stays there for later users of that factory.
        OcrCheckerFactory.INSTANCE.setOcrEngine(engine);
        OcrChecker checker = OcrCheckerFactory.INSTANCE.makeOcrChecker(config);
        // An all-zero image is enough, since the engine reads no pixels.
        RGBPixelsSource image = new RGBPixelsSource(200, 100, new int[200 * 100]);
        // A 120 x 40 area at (20, 10), turned clockwise by 90 degrees.
        return checker.decode(image, new IntRectangle(20, 10, 120, 40), Rotator.CardinalRotation.ROTATION_CW_90);
    }

    @Test
    public void readsValidTextAndRefusesTextOutsideThePattern() {
        GivenTextEngine engine = new GivenTextEngine("ABC123");
        OcrReport valid = read(engine);
        assertTrue(valid.isSuccessful());
        assertEquals("ABC123", valid.getText());
        assertEquals(40, engine.width); // the 120 x 40 area, turned a quarter
        assertEquals(120, engine.height);

        // Lowercase letters and the dash fall outside A-Z0-9, so the text is refused despite its
        // confidence.
        OcrReport invalid = read(new GivenTextEngine("abc-12"));
        assertFalse(invalid.isSuccessful());
        assertTrue(invalid.getCheckFailures().contains(OcrFailures.OCR_READ_INVALID_TEXT));
    }
}
