/*
 * Decides whether a scanned stamp is an original print or a copy by running IRMA feature
 * extraction on one or more configured areas of the image. `check` converts the input into a
 * `SourceImage`, using raw Bayer data when the image carries it and packed RGB otherwise. It then
 * fills the shared `gsDiyParams` from the decoding report and the configuration, and scores each
 * area against that area's own threshold. The area whose copy status `isBetter` ranks highest
 * becomes the returned result, with every area's result attached to it. The `stampParams` object
 * reads `gsDiyParams`, so its code size and `DiyParams` reflect whichever `check` call last
 * assigned that field.
 */
package com.lorriria.ns.anticopy.antidiy.irma;

import com.lorriria.gs.gems.codec.image.ColorChannel;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.irma.DiyParams;
import com.lorriria.gs.gems.codec.irma.DiyReport;
import com.lorriria.gs.gems.codec.irma.IrmaChecker;
import com.lorriria.gs.gems.codec.irma.StampDiyValidator;
import com.lorriria.gs.gems.codec.irma.StampParams;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.geometry.FloatRectangle;
import com.lorriria.ns.image.BayerPattern;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.Stamp;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IrmaAntiDiyChecker extends AntiDiyChecker {
    private static final String ANTICOPY_NAME = "IRMA";

    private static final Logger LOGGER = LoggerFactory.getLogger(IrmaAntiDiyChecker.class.getName());

    /**
     * Stores the configuration in the inherited `antiDiyConfig` field; `check` later reads its
     * areas, grayscaler, printing DPI and dots per module.
     */
    public IrmaAntiDiyChecker(AntiDiyConfig antiDiyConfig) {
        this.antiDiyConfig = antiDiyConfig;
    }

    @Override
    public String getAntiCopyName() {
        return ANTICOPY_NAME;
    }
    @Override
    public AntiDiyConfig getAntiDiyConfig() {
        return antiDiyConfig;
    }

    /**
     * Fixed diagnostic limits passed to `StampDiyValidator.getDiyDiagnostic`. Apart from these
     * constants, the methods delegate to `gsDiyParams`, so they are only meaningful after `check`
     * has assigned that field.
     */
    StampParams stampParams = new StampParams() {
        @Override
        public ColorChannel getDecodingChannel() {
            // Always reports the green channel, independent of the channel that `check` derives
            // from the grayscaler for `gsDiyParams`.
            return ColorChannel.GREEN;
        }

        @Override
        public DiyParams getDiyParams() {
            return gsDiyParams;
        }

        @Override
        public int getCodeColumns() {
            return gsDiyParams.getCodeColumns();
        }

        @Override
        public int getCodeRows() {
            return gsDiyParams.getCodeRows();
        }

        @Override
        public String getCodePrefix() {return null; }

        @Override
        public float getMaxOverExposurePercent() {
            return 4F / 100F;
        }

        @Override
        public float getMaxSensorExposureMs() {
            return 20F;
        }

        @Override
        public int getMinDynamicPercent() {
            return 10;
        }

        // default values for the FRA diagnostic; the copy status itself uses the area threshold
        @Override
        public float getMinGenuineDiyScorePercent() {
            return 37F;
        }

        @Override
        public float getMinLinearityPercent() {
            return 85F;
        }

        @Override
        public float getMinSharpnessPercent() {
            return 50F;
        }
    };

    private final int SENSOR_EXPOSURE_IN_MS = 10; // sensor exposure passed along with the source image

    /**
     * Shared between `check` and `stampParams`; stays null until the first `check` call and is
     * replaced by a new object on every call.
     */
    DiyParams gsDiyParams = null;

    @Override
    public AntiCopyChecker.AntiCopyCheckerResult check(RGBImage image, Stamp stamp, DecodingReport report) {
        long nanoTimeStart = System.currentTimeMillis();
        // Without geometry no area can be checked, so the result carries only a reason and no
        // score.
        if (stamp.getGeometry() == null) {
            return new AntiCopyChecker.AntiCopyCheckerResult(getAntiCopyName(), Reason.UNDEFINED_GEOMETRY, "");
        }

        SourceImage gsSourceImage = null;

        // Feed IRMA the raw Bayer data when available, otherwise the RGB values
        if (image instanceof RawBasedImage) {
            RawBasedImage rawBasedImage = (RawBasedImage)image;

            ImageType type;
            BayerPattern bayerPattern = rawBasedImage.getRawBayerImage().getBayerPattern();

            switch(bayerPattern) {
                case RGGB:
                    type = ImageType.SHORT_RAW_RGGB;
                    break;
                case GRBG:
                    type = ImageType.SHORT_RAW_GRBG;
                    break;
                case GBRG:
                    type = ImageType.SHORT_RAW_GBRG;
                    break;
                case BGGR:
                    type = ImageType.SHORT_RAW_BGGR;
                    break;
                default:
                    // Any pattern other than the four listed yields an UNDEFINED_BAYER_FORMAT
                    // result before any IRMA work is done.
                    return new AntiCopyChecker.AntiCopyCheckerResult(getAntiCopyName(), Reason.UNDEFINED_BAYER_FORMAT, "");
            }

            // The raw shorts keep the sensor's own Bayer layout, which is why the image type must
            // match the pattern chosen above.
            gsSourceImage = SourceImage.newImage(type, image.getWidth(), image.getHeight(), rawBasedImage.getRawBayerImage().asOriginalShortArray(), SENSOR_EXPOSURE_IN_MS);
        } else {
            gsSourceImage = SourceImage.newImage(ImageType.INT_RGB_3X8, image.getWidth(), image.getHeight(), image.getValues(), SENSOR_EXPOSURE_IN_MS);
        }

        gsDiyParams = new DiyParams();
        gsDiyParams.setCodeColumns(report.getDecodedWidth());
        gsDiyParams.setCodeRows(report.getDecodedHeight());
        // The channel follows the suffix of the grayscaler's channel name: a name ending in
        // "RedGrayscaler" gives RED, one ending in "GreenGrayscaler" gives GREEN, and any other
        // name falls through to BLUE.
        gsDiyParams.setDecodingChannel(antiDiyConfig.getGrayscaler().getChannelName().endsWith("RedGrayscaler") ? ColorChannel.RED : (antiDiyConfig.getGrayscaler().getChannelName().endsWith("GreenGrayscaler") ? ColorChannel.GREEN : ColorChannel.BLUE));
        gsDiyParams.setPrinterDpi(antiDiyConfig.getPrintingDpi());
        gsDiyParams.setPrinterDotsPerModule(antiDiyConfig.getPrintingDotsPerModule());

        // Lineation and angle come only from the first area and are used for every area. An empty
        // area list makes `get(0)` throw before the loop starts.
        gsDiyParams.setHalftoneLineationLpi(antiDiyConfig.getAreas().get(0).getLpi());
        // Converts the configured orientation into the halftone angle, for example an orientation
        // of 30 gives 60 degrees and 90 gives 0.
        gsDiyParams.setHalftoneAngleDegrees(90 - antiDiyConfig.getAreas().get(0).getOrientation());

        // Region of interest per area: left, top, right, bottom
        float[][] extractedFractions = new float[1][4];

        List<AntiCopyChecker.AntiCopyCheckerResult> allAreasResults = new ArrayList<AntiCopyChecker.AntiCopyCheckerResult>();
        AntiCopyChecker.AntiCopyCheckerResult bestArea = null;

        for (AntiDiyArea area : antiDiyConfig.getAreas()) {
            FloatRectangle coordinates = area.getCoordinates();
            // Turns x, y, width, height into left, top, right, bottom: x 0.1 with width 0.3 gives
            // right 0.4. The same array is overwritten for each area, so the checker below is
            // built right after it is filled.
            extractedFractions[0][0] = coordinates.getX();
            extractedFractions[0][1] = coordinates.getY();
            extractedFractions[0][2] = extractedFractions[0][0] + coordinates.getWidth();
            extractedFractions[0][3] = extractedFractions[0][1] + coordinates.getHeight();
            gsDiyParams.setDiyAreas(extractedFractions);


            // Extraction of FRA features
            IrmaChecker checker = new IrmaChecker(gsDiyParams);
            checker.setPrintedCodeCornersPx(report.getXYTopLeftCorner(), report.getXYTopRightCorner(),
                    report.getXYBottomRightCorner(), report.getXYBottomLeftCorner());
            // The checker works in pixel space from the four decoded code corners plus the area
            // fractions set above.
            DiyReport gsDiyReport = checker.extract(gsSourceImage);

            float resultPercentage = gsDiyReport.getScorePercent();
            LOGGER.info("************** FRA  result  " + resultPercentage);


            // Each area is judged against its own configured threshold.
            float threshold = area.getThreshold();

            // The diagnostic is stored only as text in the result and plays no part in the copy
            // decision below.
            StampDiyValidator.DiyDiagnostic diagnostic = StampDiyValidator.getDiyDiagnostic(stampParams, gsSourceImage, gsDiyReport, true, report.getLinearityPercent(), report.getCodeRoi());
            LOGGER.info("************** FRA  diagnostic  " + diagnostic);

            AntiCopyChecker.CopyStatus copyResult;
            // Validating the result of FRA
            if (resultPercentage > threshold) {
                copyResult = AntiCopyChecker.CopyStatus.ORIGINAL;
            } else {
                copyResult = AntiCopyChecker.CopyStatus.COPY;
            }
            AntiCopyChecker.AntiCopyCheckerResult newArea = new AntiCopyChecker.AntiCopyCheckerResult(getAntiCopyName(), copyResult, area.getName(),
                    resultPercentage, threshold, diagnostic.toString());
            newArea.setGsDiyReport(gsDiyReport);

            // The first area always becomes the current best. A later area replaces it only when
            // `isBetter` favours its status, so on equal statuses the earlier area is kept.
            if (bestArea == null || isBetter(newArea.getCopyStatus(), bestArea.getCopyStatus())) {
                bestArea = newArea;
            }

            allAreasResults.add(newArea);
        }

        if (bestArea != null) {
            // Every per-area result, including the chosen one, is attached to the returned result
            // before its metrics are completed from the start time.
            bestArea.setAllAreasResults(allAreasResults);

            bestArea.completeMetrics(nanoTimeStart);
        }

        return bestArea;
    }
}
