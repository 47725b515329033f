/*
 * Adapts a Quark decoder for phone-camera images to the RGBDecoder2D interface: it builds the
 * decoder once from a DecodingConfig and a filter set, then decodes each RGBImage separately. For
 * every decode call, the raster range and subsampling step are worked out from the image's
 * pixels-per-millimetre metric and the configured code and dot sizes. The symbol ROI is then cut
 * out and subsampled into an 18-bit SourceImage, and the result is turned into a DecodingReport.
 * The adapter's parameters are a per-instance field rewritten on each decode call, so calls on one
 * instance share that object. addRelatedMetrics copies configuration values and report diagnostics
 * into a Metrics object afterwards.
 */
package com.lorriria.ns.symbology.quark;

import com.lorriria.gs.gems.codec.image.ColorChannel;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderResult;
import com.lorriria.gs.gems.codec.quark.decoding.phone.FilterSet;
import com.lorriria.gs.gems.codec.quark.decoding.phone.PhoneCapsQuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.phone.PhoneCapsQuarkDecoderOptions;
import com.lorriria.gs.gems.codec.quark.decoding.phone.PhoneQuarkDecoderProgressiveListener;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.decoding.RGBDecoder2D;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.hints.ImageMetricsBooleanHints;
import com.lorriria.ns.image.hints.ImageMetricsRasterHints;
import com.lorriria.ns.image.source.YUV420_888_PixelsSource;
import com.lorriria.ns.log.ImagesLogger;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.ImageStampQualityValidator.ImageStampQualityValidationMetricsKey;
import com.lorriria.ns.validation.DecodingConfig;
import com.lorriria.ns.validation.QuarkDecodingConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuarkDecoder2DForRGBImage implements RGBDecoder2D {

    /**
     * Fallback scale used only when an image lacks the IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER
     * metric.
     */
    private static final float DEFAULT_PIXELS_PER_MILLIMETER = 14.0f;

    private static final Logger LOGGER = LoggerFactory.getLogger("QuarkDecoder2DForRGBImage"); //$NON-NLS-1$
    /**
     * Static cache shared by every instance built without an explicit filter set; getFilterSet
     * fills it on its first call and returns the same object after that.
     */
    private static FilterSet defaultFilterSet = null;
    public static final String FILTER_SET_FILENAME = "/phone_filter_set.ser"; //$NON-NLS-1$

    /**
     * Kept so each decode call can read the code geometry, dot size and raster margins, and so
     * addRelatedMetrics can export the settings.
     */
    private final QuarkDecodingConfig quarkDecodingConfig;
    /**
     * Holds the decoder parameters; decode overwrites min/max raster and the ROI-alignment flag on
     * this object before every decode, so the values from the previous image never carry over.
     */
    private final PhoneCapsQuarkDecoderOptions configAdapter;
    private final QuarkDecoder quarkDecoder;

    /**
     * Throws if the default filter set must be loaded and cannot be read or deserialized;
     * QuarkDecoderFactory catches that and returns null instead.
     */
    QuarkDecoder2DForRGBImage(DecodingConfig config, FilterSet filterSet) throws Exception {
        quarkDecodingConfig = config.getQuark();
        configAdapter = makePhoneCapsQuarkDecoderConfigAdapter(config);
        // A caller-supplied filter set takes precedence; with null the deserialized default from
        // the classpath is used.
        if (filterSet != null) {
            quarkDecoder = QuarkDecoder.createPhoneDecoder(configAdapter, filterSet);
        } else {
            quarkDecoder = QuarkDecoder.createPhoneDecoder(configAdapter, getFilterSet());
        }
    }

    /**
     * Fixed parameters are set once here; the per-image raster limits and alignment flag are left
     * for decode to fill in.
     */
    private PhoneCapsQuarkDecoderOptions makePhoneCapsQuarkDecoderConfigAdapter(DecodingConfig config) {
        QuarkDecodingConfig quarkDecodingConfig = config.getQuark();
        QuarkDecoderParams quarkDecoderParams = new QuarkDecoderParams();
        // Decoding works on the red channel only, which the 18-bit conversion keeps in bits 12-17.
        quarkDecoderParams.setDecodingChannel(ColorChannel.RED);
        quarkDecoderParams.setMinAngle(0);
        quarkDecoderParams.setMaxAngle(90);
        quarkDecoderParams.setAlignedSymbolMaxAngle(0);
        // The negative flag is the only value here taken from the generic config rather than
        // fixed.
        quarkDecoderParams.setNegative(config.getIsNegative());

        return new PhoneCapsQuarkDecoderOptions(config.getQuark(), quarkDecoderParams);
    }

    /**
     * A null listener clears any previous one. Otherwise each onQuarkProgress(current, total) is
     * forwarded unchanged to onQuarkIntermediaryDiagnostic. It has an effect only when the decoder
     * is a PhoneCapsQuarkDecoder; any other kind only logs a warning.
     */
    @Override
    public void setDecodingProgressListener(final DecodingProgressiveListener progressListener) {

        if (quarkDecoder instanceof PhoneCapsQuarkDecoder) {

            ((PhoneCapsQuarkDecoder) quarkDecoder).setProgressListener(progressListener == null ? null : new PhoneQuarkDecoderProgressiveListener() {

                @Override
                public void onQuarkProgress(int currentIteration, int totalIterations) {
                    progressListener.onQuarkIntermediaryDiagnostic(currentIteration, totalIterations);
                }
            });
        } else {

            LOGGER.warn("Setting DecodingProgressiveListener on quarkDecoder which is not PhoneCapsQuarkDecoder. Ignoring it!");
        }
    }

    /**
     * Lazily deserializes the default FilterSet once and returns the cached instance on later
     * calls. IO and class-resolution failures propagate to the caller, and the cache stays null so
     * the next call tries again.
     */
    public static FilterSet getFilterSet() throws IOException, ClassNotFoundException {
        if (defaultFilterSet == null) {
            // The path has a leading slash, so the resource is looked up from the classpath root;
            // the class used to load it does not change the location.
            try (ObjectInputStream in = new ObjectInputStream(QuarkDecoderFactory.class.getResourceAsStream(FILTER_SET_FILENAME))) {
                defaultFilterSet = (FilterSet) in.readObject();
            }
        }
        return defaultFilterSet;
    }

    /**
     * Derives the per-image decoder limits in subsampled pixels. The raster bounds come from the
     * physical code size divided by the matrix size. The subsampling step is chosen so the
     * smallest physical dot still covers about the configured minimum number of pixels after
     * subsampling.
     */
    private DecoderConfigForGivenImage getDecoderConfigForGivenImage(final RGBImage image) {
        float pixelsPerMillimeter = getPixelsPerMillimeter(image);
        float codeMatrixWidth = quarkDecodingConfig.getQuarkDefinition().getMatrixWidth();
        float codeMatrixHeight = quarkDecodingConfig.getQuarkDefinition().getMatrixHeight();
        // Dividing the smaller physical size by (matrix - 0.5) and taking the minimum of width and
        // height gives the lowest plausible raster. Example: 5 mm over a 10-module matrix gives 5
        // / 9.5 ≈ 0.526 mm.
        float minRasterInMM = Math.min(
                quarkDecodingConfig.getQuarkDefinition().getMinCodeWidthInMm() / (codeMatrixWidth - .5f),
                quarkDecodingConfig.getQuarkDefinition().getMinCodeHeightInMm() / (codeMatrixHeight - .5f));
        // Dividing by the smaller (matrix - 1) and taking the maximum of width and height widens
        // the range at the upper end as well.
        float maxRasterInMM = Math.max(
                quarkDecodingConfig.getQuarkDefinition().getMaxCodeWidthInMm() / (codeMatrixWidth - 1.f),
                quarkDecodingConfig.getQuarkDefinition().getMaxCodeHeightInMm() / (codeMatrixHeight - 1.f));
        // Converts millimetres to full-resolution pixels. Example: 0.526 mm at 14 px/mm ≈ 7.37 px.
        float minRasterInPixel = minRasterInMM * pixelsPerMillimeter;
        float maxRasterInPixel = maxRasterInMM * pixelsPerMillimeter;
        // code subsampling has to ensure that
        // the graphical dot size is expected to be no smaller than the minimal size
        // in pixels defined in configurations.
        int subsampling = Math.max(
                1, // minimal value = 1
                Math.round(
                        (quarkDecodingConfig.getQuarkDefinition().getDotsMinSizeInMm() * pixelsPerMillimeter) /
                                quarkDecodingConfig.getDotsMinSizeInPx()));
        // The logged values are still in full-resolution pixels, before subsampling and margins
        // are applied.
        LOGGER.info("pixelsPerMillimeter=" + pixelsPerMillimeter + " => minRaster=" + minRasterInPixel + ", maxRaster=" + maxRasterInPixel +
                ", subsampling=" + subsampling);
        // Example: 7.37 px with subsampling 3 gives ≈ 2.46, minus a margin of 0.5 gives ≈ 1.96.
        // The result is clamped so it never drops below 1, even with large margins or heavy
        // subsampling.
        minRasterInPixel = Math.max(
                1.0f, // Quark constraint : raster >= 1
                (minRasterInPixel /
                        subsampling
                ) - quarkDecodingConfig.getQuarkMarginBelowMinRaster());
        // The upper bound gets no clamp; it is only scaled down by the step and widened by the
        // configured margin.
        maxRasterInPixel =
                (maxRasterInPixel / subsampling) +
                        quarkDecodingConfig.getQuarkMarginAboveMaxRaster();
        // Subsampling is at least 1. Example: a 0.2 mm dot at 14 px/mm is 2.8 px; with a 1 px
        // minimum, round(2.8) gives a step of 3.
        return new DecoderConfigForGivenImage(minRasterInPixel, maxRasterInPixel, subsampling, isAlignedWithRoi(image));
    }

    /**
     * A missing alignment metric counts as not aligned.
     */
    protected boolean isAlignedWithRoi(RGBImage image) {
        Boolean flag = image.getImageMetrics().getImageMetric(ImageMetricsBooleanHints.SYMBOL_IS_ALIGNED_WITH_ROI);
        return flag != null ? flag : false;
    }
    /**
     * Returns the image's own scale when present; otherwise logs an error and uses the default.
     */
    protected float getPixelsPerMillimeter(RGBImage image) {
        Float pixelsPerMillimeterMetric = image.getImageMetrics().getImageMetric(ImageMetricsRasterHints.IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER);
        if (pixelsPerMillimeterMetric != null) {
            return pixelsPerMillimeterMetric;
        } else {
            // Shouldn't happen...
            LOGGER.error("Image is expected to have IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER metric, using default value " + DEFAULT_PIXELS_PER_MILLIMETER);
            return DEFAULT_PIXELS_PER_MILLIMETER;
        }
    }

    /**
     * Returns null if the Quark decoder throws. Returns a report without a code when decoding
     * fails, and a report with the code when it succeeds.
     */
    @Override
    public DecodingReport decode(final RGBImage image) {
        LOGGER.debug("decode with rgb image");

        // Must run before the conversion and the decoder call, since both the subsampling step and
        // the raster limits come from it.
        DecoderConfigForGivenImage decoderConfig = getDecoderConfigForGivenImage(image);
        configAdapter.getQuarkDecoderParameters().setMinRaster(decoderConfig.minRaster);
        configAdapter.getQuarkDecoderParameters().setMaxRaster(decoderConfig.maxRaster);
        configAdapter.getQuarkDecoderParameters().setSymbolIsAlignedWithRoi(decoderConfig.imageIsAlignedWithRoi);
        // Only the ROI is passed on, so the decoder is called on the whole resulting image, from
        // origin to its logical size.
        SourceImage sourceImage = convertToSubsampledSourceImage(image, decoderConfig.subsampling);

        LOGGER.info("decoderConfig.subsampling = " + decoderConfig.subsampling);
        QuarkDecoderResult result;
        try {
            result = quarkDecoder.decode(sourceImage, 0, 0, sourceImage.getLogicWidth(), sourceImage.getLogicHeight());
        } catch (Exception e) {
            LOGGER.error("Error in quark decoding " + e.getMessage());
            // The exception is only logged by message; callers must handle a null report, which
            // addRelatedMetrics does.
            return null;
        }

        // Diagnostics are filled in whether or not decoding succeeds, so a failed attempt still
        // reports locators, rasters and filter info.
        DecodingReport report = new DecodingReport();
        report.setDecoderName(getClass().getSimpleName());
        report.addDiagnostic("bestAlignment", Integer.toString(result.getBestHisto()));
        report.addDiagnostic("bestNrLocators", Integer.toString(result.getBestNrLocators()));
        report.addDiagnostic("notReadAtomNr", Integer.toString(result.getErrorNumber()));
        // The decoder measured the raster on the subsampled image, so it is scaled back to full
        // resolution. Example: 2.5 at subsampling 3 is reported as 7.5.
        report.addDiagnostic("xRaster", Float.toString(result.getXRaster() * decoderConfig.subsampling));
        report.addDiagnostic("yRaster", Float.toString(result.getYRaster() * decoderConfig.subsampling));
        report.addDiagnostic("pixelXmm", Float.toString(getPixelsPerMillimeter(image)));
        report.addDiagnostic("subsampling", Integer.toString(decoderConfig.subsampling));
        report.addDiagnostic("roiMax", Integer.toString(getMaxDimensionOfRoi(image)));
        report.setQuarkFiltersInfo(result.getUsedFiltersInfo());
        report.setLinearSamplingCoordinates(result.getLinearCoordinates());
        // On failure the report carries diagnostics but no code, module size or decoded image.
        if (!result.isSuccessfull()) {
            LOGGER.info("quark decode has a DecodingReport NOT success - locators: " + result.getBestNrLocators());
            return report;
        }
        LOGGER.info("quark decode has a DecodingReport IS success - locators: " + result.getBestNrLocators());
        report.setModuleSize(result.getAverageModuleSize());
        report.setDecodedRGBImage(result.getDecodedImage());
        // Keeps exactly six bytes: longer content is cut, and shorter content is padded with zero
        // bytes by Arrays.copyOf.
        byte[] truncatedCodeBytes = Arrays.copyOf(result.getCodeContentBytes(), 6);
        report.setCode(new QuarkCode2D(result.getSymbologyVersion(), result.getCodeContentText(), truncatedCodeBytes));
        return report;
    }

    /**
     * Requires a SYMBOL_ROI metric on the image; its rectangle is read without a null check. YUV
     * sources do the crop and subsampling themselves; any other image goes through the RGB
     * conversion below.
     */
    protected SourceImage convertToSubsampledSourceImage(final RGBImage image, int subsampling) {
        ImagesLogger.logImage("quark input ", image);

        IntRectangle roiRectangle = image.getImageMetrics().getImageMetric(ImageMetricsAreaHints.SYMBOL_ROI);
        if (image instanceof YUV420_888_PixelsSource) {
            return ((YUV420_888_PixelsSource) image).asInt18SourceImage(
                    roiRectangle.getX(), roiRectangle.getY(),
                    roiRectangle.getWidth(), roiRectangle.getHeight(),
                    subsampling);
        } else {
            return convertRGBToRGB18SourceImage(image, roiRectangle, subsampling);
        }
    }

    /**
     * Reported in full-resolution pixels, before subsampling.
     */
    private int getMaxDimensionOfRoi(RGBImage image) {
        IntRectangle roiRectangle = image.getImageMetrics().getImageMetric(ImageMetricsAreaHints.SYMBOL_ROI);
        return Math.max(roiRectangle.getWidth(), roiRectangle.getHeight());
    }

    /**
     * Converts with 8 bits per ARGB pixel to 3x6 bits +2 "throw away" lower bits
     */
    protected SourceImage convertRGBToRGB18SourceImage(final RGBImage image, IntRectangle roiRectangle, int subsampling) {
        // The input is one packed int per pixel in row-major order, with image.getWidth() ints per
        // row.
        int[] rgbValues = image.getValues();
        // Integer division drops the trailing partial block. Example: a 101-pixel-wide ROI at
        // subsampling 3 gives 33 columns.
        int logicWidth = roiRectangle.getWidth() / subsampling;
        int logicHeight = roiRectangle.getHeight() / subsampling;
        int yOffset = roiRectangle.getY();
        int xOffset = roiRectangle.getX();
        int[] intValues = new int[logicWidth * logicHeight];

        // subsampling is done at this level
        for (int y = 0; y < logicHeight; y++) {
            // Start of source row y·subsampling inside the ROI. Each output pixel takes the
            // top-left pixel of its block without averaging, stepping subsampling pixels to the
            // right.
            int i = (y * subsampling + yOffset) * image.getWidth() + xOffset;
            for (int x = 0; x < logicWidth; x++) {
                int rgba = rgbValues[i];
                // The alpha byte is masked off. Blue is taken from rgba directly since its lowest
                // byte is the same.
                int rgb = rgba & 0x00ffffff;
                i += subsampling;

                final int b = rgba & 0xff;
                final int g = (rgb >> 8) & 0xff;
                final int r = (rgb >> 16) & 0xff;

                // RGB18 format: blue in bits 0-5, green in bits 6-11, red in bits 12-17.
                // 8 bits per color component, the 2 less significant bits are discarded here.
                int grey18Bits = (b >> 2) & 0x3f | ((g << 4) & 0xfc0) | ((r << 10) & 0x3f000);
                // Example: r=0xFF, g=0x80, b=0x40 packs as 0x3F000 | 0x800 | 0x10 = 0x3F810.
                intValues[y * logicWidth + x] = grey18Bits;
            }
        }
        // The logical size is the subsampled ROI size, matching the array filled above.
        return SourceImage.newImage(ImageType.INT_RGB_3X6, new IDimension(logicWidth, logicHeight), intValues, 20.f);
    }

    /**
     * Immutable per-image result of getDecoderConfigForGivenImage. Raster bounds are already in
     * subsampled pixels with margins applied; subsampling is at least 1.
     */
    private static final class DecoderConfigForGivenImage {
        public final float minRaster, maxRaster;
        public final int subsampling;
        public final boolean imageIsAlignedWithRoi;
        public DecoderConfigForGivenImage(float minRaster, float maxRaster, int subsampling, boolean imageIsAlignedWithRoi) {
            super();
            this.minRaster = minRaster;
            this.maxRaster = maxRaster;
            this.subsampling = subsampling;
            this.imageIsAlignedWithRoi = imageIsAlignedWithRoi;
        }
    }

    /**
     * Configuration values are always written. Report values are added only for a non-null report,
     * and only keys present in its diagnostics are copied. Because decode always adds
     * bestNrLocators, this covers every report decode returns.
     */
    public void addRelatedMetrics(Metrics metrics, DecodingReport report) {
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_decoding_reference_time, QuarkDecoderReferenceTime.INSTANCE.getReferenceTimeInMs());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_threads_nr, quarkDecodingConfig.getThreadsNr());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_histo_limit_to_try_decoding, quarkDecodingConfig.getHistoLimitToTryDecoding());
        metrics.putBoolean(ImageStampQualityValidationMetricsKey.quark_config_is_yraster_equal_to_xraster, quarkDecodingConfig.isyRasterEqualToXRaster());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_quark_margin_below_min_raster, quarkDecodingConfig.getQuarkMarginBelowMinRaster());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_quark_margin_abome_max_raster, quarkDecodingConfig.getQuarkMarginAboveMaxRaster());
        metrics.putBoolean(ImageStampQualityValidationMetricsKey.quark_config_xraster_inc_relative, quarkDecodingConfig.isxRasterIncRelative());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_xraster_inc_factor, quarkDecodingConfig.getxRasterIncFactor());
        metrics.putBoolean(ImageStampQualityValidationMetricsKey.quark_config_yraster_inc_relative, quarkDecodingConfig.isyRasterIncRelative());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_yraster_inc_factor, quarkDecodingConfig.getyRasterIncFactor());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_xraster_inc_absolute_steps_nr, quarkDecodingConfig.getxRasterIncAbsoluteStepsNr());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_angle_step, quarkDecodingConfig.getAngleStep());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_yraster_steps_nr_around_xraster, quarkDecodingConfig.getyRasterStepsNrAroundXRaster());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_yraster_plus_minus_prop_of_xraster, quarkDecodingConfig.getyRasterPlusMinusPropOfXRaster());
        metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_config_min_dot_size, quarkDecodingConfig.getDotsMinSizeInPx());
        if (report != null) {
            if (report.getDiagnostic().containsKey("bestNrLocators")) {
                Map<String, String> diag = report.getDiagnostic();
                if (diag.containsKey("bestNrLocators")) {
                    metrics.putText(ImageStampQualityValidationMetricsKey.quark_locators_number, diag.get("bestNrLocators"));
                }
                if (diag.containsKey("xRaster")) {
                    metrics.putText(ImageStampQualityValidationMetricsKey.quark_xraster_value, diag.get("xRaster"));
                }
                if (diag.containsKey("yRaster")) {
                    metrics.putText(ImageStampQualityValidationMetricsKey.quark_yraster_value, diag.get("yRaster"));
                }
                if (diag.containsKey("notReadAtomNr")) {
                    metrics.putText(ImageStampQualityValidationMetricsKey.quark_not_read_atoms_number, diag.get("notReadAtomNr"));
                }


                if (diag.containsKey("subsampling")) {
                    metrics.putText(ImageStampQualityValidationMetricsKey.quark_image_subsampling, diag.get("subsampling"));
                }

                if (diag.containsKey("roiMax")) {
                    metrics.putText(ImageStampQualityValidationMetricsKey.quark_image_roi_max, diag.get("roiMax"));
                }

                if (diag.containsKey("bestAlignment")) {
                    metrics.putText(ImageStampQualityValidationMetricsKey.quark_best_alignement_value, diag.get("bestAlignment"));
                }
            }

            // When present, the array is expected to hold at least eight entries: seven filter
            // values at indices 0-6 and the filter mask at index 7.
            int[] quarkFiltersInfo = report.getQuarkFiltersInfo();
            if (quarkFiltersInfo != null) {
                metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_filter0, quarkFiltersInfo[0]);
                metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_filter1, quarkFiltersInfo[1]);
                metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_filter2, quarkFiltersInfo[2]);
                metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_filter3, quarkFiltersInfo[3]);
                metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_filter4, quarkFiltersInfo[4]);
                metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_filter5, quarkFiltersInfo[5]);
                metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_filter6, quarkFiltersInfo[6]);

                metrics.putNumber(ImageStampQualityValidationMetricsKey.quark_filter_mask, quarkFiltersInfo[7]);
            }
        }
    }
}
