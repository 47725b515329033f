/*
 * Validates Data Matrix images from DataMatrixImages against its YAML project. With a 14 px module
 * the report is valid and carries a fingerprint; with an 8 px module the report is invalid and
 * lists a too-small module size. With anti-copy enabled, a line-screened image is rated ORIGINAL
 * at once. An unscreened one gives in-progress reports until the third image, which is rated COPY.
 * The validator therefore keeps state across validate calls.
 */
package com.lorriria.ns.validating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.fingerprint.serializer.V2_FingerprintSerializer;
import com.lorriria.ns.reports.InProgressValidationReport;
import com.lorriria.ns.reports.InvalidImageReport;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.reports.ValidationReport;
import com.lorriria.ns.stamp.AntiCopyChecker.CopyStatus;
import com.lorriria.ns.validating.checker.provided.ModuleSizeChecker;

import org.junit.Test;


public class MultiImagesParallelValidatorTest {

    private static ValidationReport validate(ImageValidator validator, int module, boolean screened, long seed) throws Exception {
        // The image holds the code and, to its right, 14 modules of either a line screen or flat
        // grey, with Gaussian noise from the seed.
        return validator.validate(null, DataMatrixImages.image(module, screened, seed));
    }

    @Test
    public void validatesADataMatrixWithItsFingerprintAndRefusesTooSmallModules() throws Exception {
        ImageValidator validator = MultiImagesParallelValidator.makeMultiImagesParallelValidator(null,
                DataMatrixImages.project(), SymbolType.DMX, false);

        ValidationReport report = validate(validator, 14, false, 1);
        assertTrue(report.toString(), report instanceof ValidImageReport);
        ValidImageReport valid = (ValidImageReport) report;
        assertEquals(DataMatrixImages.TEXT, valid.getCodeText());
        byte[] fingerprint = V2_FingerprintSerializer.INSTANCE.toBytes(valid.getSamplingReport().getFingerprint());
        // A 12-byte header, then one byte for each of the 32 x 8 modules: 12 + 256 = 268 bytes.
        assertEquals(12 + 32 * 8, fingerprint.length);

        ValidationReport small = validate(validator, 8, false, 2);
        // The 8 px module image is refused and not decoded, and its failures name the module size.
        assertTrue(small.toString(), small instanceof InvalidImageReport);
        assertTrue(((InvalidImageReport) small).getFailures().contains(ModuleSizeChecker.Reason.TOO_SMALL_MODULE_SIZE));
    }

    private static CopyStatus antiCopyStatus(ValidationReport report) {
        assertTrue(report.toString(), report instanceof ValidImageReport);
        return ((ValidImageReport) report).getAntiCopyResult().getCopyStatus();
    }

    @Test
    public void antiCopyFindsTheHalftoneScreenOfAnOriginalAtOnceAndAnUnscreenedCopyAfterThreeImages() throws Exception {
        ImageValidator original = MultiImagesParallelValidator.makeMultiImagesParallelValidator(null,
                DataMatrixImages.project(), SymbolType.DMX, true);
        // A single screened image at 16 px per module already gives a final report with the
        // ORIGINAL status.
        assertEquals(CopyStatus.ORIGINAL, antiCopyStatus(validate(original, 16, true, 3)));

        // A fresh validator, so the screened image above is not among the images this one has
        // seen.
        ImageValidator copy = MultiImagesParallelValidator.makeMultiImagesParallelValidator(null,
                DataMatrixImages.project(), SymbolType.DMX, true);
        // Seeds 4 and 5 give the first two unscreened images, each answered with an in-progress
        // report; seed 6, the third, brings the COPY status.
        for (int i = 0; i < 2; i++) {
            ValidationReport report = validate(copy, 16, false, 4 + i);
            assertTrue(report.toString(), report instanceof InProgressValidationReport);
        }
        assertEquals(CopyStatus.COPY, antiCopyStatus(validate(copy, 16, false, 6)));
    }
}
