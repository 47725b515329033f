/*
 * Decodes a quark symbol from an image by brute-force search over rotation angles and x/y raster
 * pairs. doDecoding maps every filtered pixel through the filter set's lookup table into a
 * long-per-pixel image. makeDecodingAttemptTasksAtAngle then rotates that image once per angle and
 * creates one prioritised task for each raster pair. All tasks go to this decoder's
 * ConcurrentSearchExecutor under a per-image timeout. Each task builds an atom map and, if its
 * histogram and locator counts pass both thresholds, asks MapAnalyser for Reed-Solomon-corrected
 * content; every attempt also reports its counts to the global progress dispatcher, which
 * doDecoding resets first.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import com.lorriria.common.concurrent.ConcurrentSearchExecutor;
import com.lorriria.common.concurrent.ConcurrentSearchResult;
import com.lorriria.common.concurrent.ConcurrentSearchTask;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.common.DataQuark4;
import com.lorriria.gs.gems.codec.quark.common.QuarkCode;
import com.lorriria.gs.gems.codec.quark.common.QuarkSymbology;
import com.lorriria.gs.gems.codec.quark.decoding.AtomMap;
import com.lorriria.gs.gems.codec.quark.decoding.MapAnalyser;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderResult;
import com.lorriria.gs.gems.codec.quark.decoding.ReedSolomonResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneCapsQuarkDecoder extends QuarkDecoder {

    /**
     * An attempt goes on to content decoding only if its atom map has strictly more locators than
     * this value.
     */
    private static final float LOCATOR_LIMIT_TO_TRY_DECODING_DEFAULT_VALUE = 10f;

    private static final Logger LOGGER = LoggerFactory.getLogger(PhoneCapsQuarkDecoder.class.getSimpleName());

    /**
     * Holds the search settings read throughout a decode: raster stepping, angle step, histogram
     * threshold, thread count and timeout.
     */
    private final PhoneCapsQuarkDecoderOptions config;

    /**
     * Not final so that updateFilterSet can swap it. doDecoding reads it to build the long image,
     * and makeDecodingAttemptTasksAtAngle reads it for the filter count.
     */
    private FilterSet filterSet;

    /**
     * One executor per decoder, sized by the configured thread count; every task of a doDecoding
     * call runs on it.
     */
    private final ConcurrentSearchExecutor<QuarkDecoderResult> searchExecutor;

    /**
     * Number of leading corrected bytes read by get7bitsAsciiInterpretationFrom8bits; 6 bytes give
     * 48 bits, of which the low 42 form six 7-bit characters.
     */
    private static final int NUMBER_OF_BYTES_IN_THE_QUARK_CODE = 6;

    /**
     * @param quarkDecoderParams Quark decoder configuration
     * @param filterSet          Filters to extract the atoms
     * @deprecated
     */
    @Deprecated
    public PhoneCapsQuarkDecoder(final QuarkDecoderParams quarkDecoderParams, final FilterSet filterSet) {
        // Wraps the given params in options built from a default-constructed QuarkDecodingConfig,
        // so every search setting takes that config's default.
        this(new PhoneCapsQuarkDecoderOptions(quarkDecoderParams), filterSet);
    }

    public PhoneCapsQuarkDecoder(final PhoneCapsQuarkDecoderOptions config, final FilterSet filterSet) {
        super(config.getQuarkDecoderParameters());
        this.config = config;
        this.filterSet = filterSet;
        // quark is inherited state; this decoder sets it to the DataQuark4 variant.
        quark = new DataQuark4();
        searchExecutor = new ConcurrentSearchExecutor<>(config.getThreadsNr());
    }

    public void updateFilterSet(final FilterSet filterSet) {
        // Takes effect for the next doDecoding call; tasks that are already built keep the filter
        // count they captured.
        this.filterSet = filterSet;
    }

    public void setProgressListener(PhoneQuarkDecoderProgressiveListener progressiveListener) {
        // The dispatcher is an enum singleton, so this listener is shared by every decoder
        // instance and the last call wins.
        PhoneQuarkDecoderProgressiveListenerDispatcher.INSTANCE.setProgressiveListener(progressiveListener);
    }

    @Override
    public QuarkDecoderResult doDecoding(final SourceImage image, final IRect dummy) {

        LOGGER.info("Quark decode between rasters " + params.getMinRaster() + " - " + params.getMaxRaster());

        final IDimension logicSize = image.getLogicSize();
        final int w = logicSize.width;
        final int h = logicSize.height;

        // Both the long image and the atom maps depend on the filter set, so without one the call
        // fails before any work is done.
        if (filterSet == null) {
            System.err.println("edx filterSet is null");
            throw new RuntimeException("filterSet is null");
        }

        // Create Long source image
        final SourceImage longImage = makeLong8x7SourceImage(w * h, image, filterSet);

        // Rotation is about the centre of the logical image, e.g. (320, 240) for a 640x480 image,
        // and every angle uses this same centre.
        final FPoint cpRotation = new FPoint(w / 2f, h / 2f);

        // The x incrementer is stateless. The y factory yields one stateful incrementer, made once
        // below and re-referenced to each x raster.
        QuarkRasterLoopsDelegate.Incrementer xRasterIncrementer = QuarkRasterLoopsDelegate.INSTANCE.getXRasterIncrementer(config, params);
        QuarkRasterLoopsDelegate.StatefulIncrementerFactory yRasterStatefulIncrementerFactory = QuarkRasterLoopsDelegate.INSTANCE.getYRasterStatefulIncrementerFactory(config, params);
        float minAngle = params.getMinAngle();
        // When the symbol is flagged as aligned with the ROI, a separate configured upper angle
        // limit applies; the lower bound is the same in both cases.
        final float maxAngle = params.getSymbolIsAlignedWithRoi() ? params.getAlignedSymbolMaxAngle() : params.getMaxAngle();
        final float angleStep = config.getAngleStep();

        // Resets the best-so-far progress to zero and notifies the listener, so improvements are
        // measured within this image only.
        PhoneQuarkDecoderProgressiveListenerDispatcher.INSTANCE.reset();

        // Only the first available symbology version is tried.
        QuarkCode qc = QuarkSymbology.getByDescription(QuarkSymbology.getAvailableVersions()[0]);
        // Every task for every angle and raster pair is built before submission, so all rotations
        // of the long image happen here on the calling thread.
        ArrayList<ConcurrentSearchTask<QuarkDecoderResult>> rasterTaskList = new ArrayList<>(makeDecodingAttemptTasksAtAngle(qc, image, longImage, cpRotation, minAngle, maxAngle, angleStep,
                        xRasterIncrementer, yRasterStatefulIncrementerFactory.makeStatefulInc()));
        ConcurrentSearchResult<QuarkDecoderResult> result;
        try {
            // Tasks run under the configured per-image timeout; if none succeeds, the caller gets
            // an empty result for this image.
            result = searchExecutor.submit(rasterTaskList, config.getImageTimeoutInMs(), TimeUnit.MILLISECONDS);
            return result.isSuccessful() ? result.getSuccessfulResult() : new QuarkDecoderResult(image);
        } catch (ConcurrentSearchExecutor.AlreadySearchingException e) {
            e.printStackTrace();
            return new QuarkDecoderResult(image);
        }

    }

    /**
     * Builds the task list from three nested loops: angle from fRotate to maxAngle inclusive by
     * angleStep, x raster from min to max via xRasterIncrementer, and y raster over the range
     * yRasterIncrementer derives from each x. For example, angles -10 to 10 with step 5 give five
     * angles. angleStep and both incrementers must move forward, or a loop never ends.
     */
    private List<ConcurrentSearchTask<QuarkDecoderResult>> makeDecodingAttemptTasksAtAngle(final QuarkCode quarkCode,
                                                                                           final SourceImage srcImage,
                                                                                           final SourceImage longImage,
                                                                                           final FPoint cpRotate,
                                                                                           final float fRotate,
                                                                                           final float maxAngle,
                                                                                           final float angleStep,
                                                                                           final QuarkRasterLoopsDelegate.Incrementer xRasterIncrementer,
                                                                                           final QuarkRasterLoopsDelegate.StatefulReferenceDependentIncrementer yRasterIncrementer) {

        final int nrOfFilter = filterSet.getFilterCount();
        float xRaster;
        float yRaster;
        int angleOffset = 0;
        int roundRobinThreadIdx = 0;
        float angle = fRotate;
        List<ConcurrentSearchTask<QuarkDecoderResult>> tasks = new ArrayList<>();
        for (; angle <= maxAngle; angle += angleStep) {
            // angleOffset alternates 10, 0, 10, 0 across successive angles.
            angleOffset = angleOffset + 10;
            if (angleOffset >= 20) {
                angleOffset = 0;
            }
            // Rotated once per angle and shared by all raster tasks of that angle; the source's
            // logical size is also passed on as the rotated image size.
            SourceImage rotatedSrcImage = longImage.getRotatedInstance(cpRotate, angle, srcImage.getLogicSize());
            final IDimension rotatedImageSize = srcImage.getLogicSize();
            for (xRaster = params.getMinRaster(); xRaster <= params.getMaxRaster(); xRaster = xRasterIncrementer.inc(xRaster)) {
                // roundRobinThreadIdx cycles 1, 2, 0 across successive x rasters, spreading
                // neighbouring x values over three priority values.
                roundRobinThreadIdx++;
                if (roundRobinThreadIdx > 2) {
                    roundRobinThreadIdx = 0;
                }
                // Must run before getMin and getMax, because it recomputes the y range from this x
                // raster.
                yRasterIncrementer.setReference(xRaster);
                for (yRaster = yRasterIncrementer.getMin(); yRaster <= yRasterIncrementer.getMax(); yRaster = yRasterIncrementer.inc(yRaster)) {
                    final FPoint cpRasters = new FPoint(xRaster, yRaster);
                    float rasterIncFactor = Math.abs(xRaster - yRaster);
                    // Example: angleOffset 10, roundRobinThreadIdx 1, x 3.0 and y 3.2 give 10 + 1
                    // + round(20) = 31; when y equals x the raster term is 0.
                    final int taskCounterFinal = angleOffset + roundRobinThreadIdx + Math.round(rasterIncFactor * 100); // * 100 allows to prevent too many tasks with same "priority" when xy rasters increase in the same time
                    tasks.add(makeDecodingAttemptTasksAtAngleAndRasters(taskCounterFinal, quarkCode, srcImage, angle, nrOfFilter, rotatedSrcImage, rotatedImageSize, cpRasters));
                }
            }
        }
        return tasks;
    }

    private ConcurrentSearchTask<QuarkDecoderResult> makeDecodingAttemptTasksAtAngleAndRasters(final int taskCounterFinal, final QuarkCode quarkCode, final SourceImage srcImage, final float angle, final int nrOfFilter, final SourceImage rotatedSrcImage, final IDimension rotatedImageSize, final FPoint cpRasters) {
        // The task priority is the counter computed by the caller. The task captures plain values
        // rather than the loop incrementers, so later loop state does not affect it.
        return new ConcurrentSearchTask<QuarkDecoderResult>(taskCounterFinal) {
            @Override
            public QuarkDecoderResult call() {
                QuarkDecoderResult quarkDecoderResult = tryDecodingQuarkForAngleAndRasters(quarkCode, angle, nrOfFilter, srcImage, rotatedSrcImage, rotatedImageSize, cpRasters);
                // Unsuccessful attempts return null, so only successful results reach the executor
                // as non-null values.
                return quarkDecoderResult.isSuccessfull() ? quarkDecoderResult : null;
            }
        };
    }

    /**
     * Return a successful QuarkDecoderResult containing decoded and corrected text iff the quark has been successfully
     * identified at the requested angle and rasters Otherwise return a QuarkDecoderResult containing success flag = false and many
     * metrics info if available.
     *
     * @param longImage  The longImage associated with srcImage
     * @return a successful QuarkDecoderResult containing decoded and corrected text iff the quark has been successfully identified
     * at the requested angle and rasters Otherwise return a QuarkDecoderResult containing success flag = false and many metrics.
     */
    private QuarkDecoderResult tryDecodingQuarkForAngleAndRasters(final QuarkCode quarkCode,
                                                                  final float angle, final int nrOfFilter, final SourceImage srcImage,
                                                                  final SourceImage longImage, final IDimension logSize, final FPoint rasters) {
        // Init success status
        final QuarkDecoderResult qdrr = new QuarkDecoderResult(srcImage);

        // Compute detectors positions in bit map for the given rasters in coord of longImage
        int[] detectorXs = new int[bitPerAtom];
        // One detector offset per bit of an atom, filled by buildIndexes for these rasters in the
        // long image's coordinates.
        int[] detectorYs = new int[bitPerAtom];
        buildIndexes(longImage, rasters, detectorXs, detectorYs);

        // Create atom map
        final AtomMap atomMap = new AtomMap(quarkCode, longImage.getLogicSize(), nrOfFilter);
        // Fill atoms
        harvestAtoms2(atomMap, logSize, (long[]) longImage.getSourceArray(), rasters, detectorXs, detectorYs, 1, nrOfFilter);
        // Decode content

        final int currentAlignment = atomMap.getMaxHisto();
        // The map's maximum histogram value is recorded as the alignment score, and it is kept
        // even when content decoding later fails.
        qdrr.setBestHisto(currentAlignment);
        final int currentNrLocators = atomMap.getNrLocators();
        qdrr.setBestNrLocators(currentNrLocators);
        // Called for every attempt from worker threads; the dispatcher passes on only
        // improvements.
        PhoneQuarkDecoderProgressiveListenerDispatcher.INSTANCE.dispatchProgress(currentAlignment, currentNrLocators);

        // Both thresholds are strict: a histogram equal to the configured limit, or exactly 10
        // locators, skips decoding.
        if (currentAlignment > config.getHistoLimitToTryDecoding() && currentNrLocators > LOCATOR_LIMIT_TO_TRY_DECODING_DEFAULT_VALUE) {
            final ArrayList<FPoint> detectedLocatorList = new ArrayList<>();
            // MapAnalyser fills detectedLocatorList with the locator positions it finds; try-hard
            // mode comes from the decoder params.
            ReedSolomonResult rs = MapAnalyser.getCodeContent(detectedLocatorList, quarkCode, rasters, atomMap, nrOfFilter, params.isTryHardMode());
            final int nErrors = rs.errors;
            final byte[] bestCorrected = rs.correctedData;

            // Zero or more corrected errors counts as success; a negative count leaves only the
            // histogram and locator counts in the result.
            if (nErrors >= 0) {
                LOGGER.info("Got correct content at rasters " + rasters.x + " - " + rasters.y + ", angle " + angle);
                // The text comes from the first six corrected bytes only, while the byte content
                // keeps the whole corrected array.
                qdrr.setCodeContentText(get7bitsAsciiInterpretationFrom8bits(bestCorrected));

                qdrr.setCodeContentBytes(bestCorrected);

                qdrr.setErrorNumber(nErrors);
                qdrr.setRasters(rasters.x, rasters.y);

                qdrr.setUsedFiltersInfo(rs.filtersMetricsInfo);

                qdrr.setLocators(detectedLocatorList);

                // The stored image is the rotated long image for this angle, not the source image.
                qdrr.setDecodedImage(longImage);

                LOGGER.info("Quark decoded:  [errors] = " + nErrors + ", histo = " + currentAlignment + ", nrLocators=" + currentNrLocators + " at rasters " + rasters.x + " - " + rasters.y + ", angle " + angle);
            }
        }

        return qdrr;
    }

    /**
     * Packs the first six bytes big-endian into a 48-bit value, then reads six 7-bit groups from
     * bit 41 down to bit 0, so the top 6 bits are dropped. Example: bytes 00 00 00 00 00 41 give
     * code 0x41; the first five groups are 0 (NUL characters) and the last is 0x41, 'A'. The array
     * must hold at least six bytes.
     */
    public String get7bitsAsciiInterpretationFrom8bits(byte[] data8bits) {
        final StringBuilder sb = new StringBuilder();
        long code = 0;
        for (int i = 0; i < NUMBER_OF_BYTES_IN_THE_QUARK_CODE; i++) {
            code = (code << 8) + (data8bits[i] & 0xFF);
        }
        final byte[] symbol7Bits = new byte[NUMBER_OF_BYTES_IN_THE_QUARK_CODE];
        for (int i = 0; i < NUMBER_OF_BYTES_IN_THE_QUARK_CODE; i++) {
            symbol7Bits[i] = (byte) ((code >> ((NUMBER_OF_BYTES_IN_THE_QUARK_CODE - 1 - i) * 7)) & 0x7F);
            final char c = (char) (symbol7Bits[i] & 0xFF);
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Converts the filtered image to LONG_8X7 form by looking up each pixel's int value in the
     * filter set's table, so every pixel value must be a valid index into that table. size is the
     * pixel count (w * h from doDecoding), and the source array must be an int[].
     */
    public static SourceImage makeLong8x7SourceImage(final int size, final SourceImage filteredSourceImage, final FilterSet filterSet) {
        final long[] table = filterSet.getFiltersTable();
        final long[] tLong = new long[size];
        final int[] filteredSource = (int[]) filteredSourceImage.getSourceArray();
        for (int i = 0; i < size; i++) {
            tLong[i] = table[filteredSource[i]];
        }
        return SourceImage.newImage(ImageType.LONG_8X7, filteredSourceImage.getLogicSize(), tLong, 20);
    }
}
