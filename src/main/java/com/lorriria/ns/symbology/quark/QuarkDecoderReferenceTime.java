/*
 * Measures how long one Quark decode takes on this device and uses that time to decide whether the
 * device is fast enough for Quark detection. A bundled noise image can be loaded ahead of time on
 * a background thread. The measurement waits for that load, or loads the image itself if no
 * preload was started or the preload failed. The first call to getReferenceTimeInMs runs the
 * measurement under the singleton's lock, caches the result and drops the shared preloaded-image
 * future.
 */
package com.lorriria.ns.symbology.quark;

import com.lorriria.ns.decoding.RGBDecoder2D;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.hints.ImageMetricsRasterHints;
import com.lorriria.ns.image.source.RGBPixelsSource;
import com.lorriria.ns.validation.DecodingConfig;
import com.lorriria.ns.validation.QuarkDecodingConfig;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum QuarkDecoderReferenceTime {
    INSTANCE;

    /**
     * Sentinel for "not measured yet"; a real duration in milliseconds is never negative, so it
     * cannot collide with this value.
     */
    private static final long NOT_MEASURED = -1;
    private static final Logger LOGGER = LoggerFactory.getLogger("QuarkDecoderReferenceTime");

    private static Future<RGBImage> preloadedNoiseImage;

    private long referenceTime = NOT_MEASURED;

    /**
     * Call this early so the image load overlaps other work. Each call creates a new single-thread
     * executor and replaces the stored future.
     */
    public void preloadNoiseImageInBackground() {
        ExecutorService t = Executors.newSingleThreadExecutor();
        preloadedNoiseImage = t.submit(this::loadNoiseImage);
    }

    private RGBImage loadNoiseImage() {
        long st = System.currentTimeMillis();
        try {
            RGBImage image = RGBPixelsSource.loadFromProprietaryFormat(getClass().getResourceAsStream("/noise640.rgb8"));
            // centred square symbol region covering 80% of the image width
            int sa = image.getWidth() * 8 / 10;
            int offset = (image.getWidth() - sa) / 2;
            image.getImageMetrics().setImageMetric(ImageMetricsAreaHints.SYMBOL_ROI, new IntRectangle(offset, offset, sa, sa));
            // Treats the side of the symbol region as 27 mm. For a 640-pixel-wide image, the side
            // is 512 px, the offset is 64 and the scale is 512/27 ≈ 18.96 px/mm.
            image.getImageMetrics().setImageMetric(ImageMetricsRasterHints.IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER, (float) sa / 27);
            return image;
        } catch (IOException e) {
            throw new RuntimeException("Failed loading expected resource noise640.rgb8", e);
        } finally {
            // Runs in finally, so the load time is logged even when reading the resource fails.
            LOGGER.info("measureReferenceTimeInMs - image preloaded in " + (System.currentTimeMillis() - st));
        }
    }

    private RGBImage getNonNullNoiseImage() {
        try {
            // Reads the static field once, so the null test and the get below use the same future
            // even if another call clears the field in between.
            Future<RGBImage> preloadedNoiseImage = QuarkDecoderReferenceTime.preloadedNoiseImage;
            // Waits at most 15 seconds for the background load. After that, the TimeoutException
            // is caught and the image is loaded again on this thread.
            return preloadedNoiseImage == null ? loadNoiseImage() : preloadedNoiseImage.get(15, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // some error occurred while loading it asynchronously
            return loadNoiseImage();
        }
    }

    public boolean isDeviceSuitableForQuarkDetection(DecodingConfig config) {
        return getReferenceTimeInMs() <= config.getQuark().getReferenceTimeLimit();
    }

    /**
     * Lazily measures once and returns the cached value afterwards. Clearing the future releases
     * the preloaded image, and later measurements load it synchronously.
     */
    public synchronized long getReferenceTimeInMs() {
        if (referenceTime == NOT_MEASURED) {
            referenceTime = measureReferenceTimeInMs();
            preloadedNoiseImage = null;
        }
        return referenceTime;
    }

    /**
     * Always runs a fresh measurement and does not update the cached value.
     */
    public synchronized long measureReferenceTimeInMs() {
        LOGGER.info("measureReferenceTimeInMs");
        RGBImage image = getNonNullNoiseImage();
        DecodingConfig config = makeReferenceTimeConfig();
        RGBDecoder2D decoder = QuarkDecoderFactory.INSTANCE.makeQuarkDecoderForPhone(config);
        // Only the decode call is timed; loading the image and building the decoder are excluded.
        // The decode result is ignored.
        long start = System.nanoTime();
        decoder.decode(image);
        long duration = System.nanoTime() - start;
        // Truncates, so 1,999,999 ns becomes 1 ms.
        long millis = TimeUnit.NANOSECONDS.toMillis(duration);
        LOGGER.info("measureReferenceTimeInMs end with " + millis);
        return millis;
    }

    /**
     * Builds a fresh config with fixed settings, so the timing does not depend on the caller's
     * DecodingConfig.
     */
    private DecodingConfig makeReferenceTimeConfig() {
        DecodingConfig config = new DecodingConfig();
        QuarkDecodingConfig quark = config.getQuark();

        quark.setyRasterEqualToXRaster(true);
        quark.setAngleStep(30);
        quark.setxRasterIncFactor(1.2f);
        quark.setQuarkSubsamplingRasterDivider(2);
        quark.setDotsMinSizeInPx(2);
        quark.setUseMinRasterAsReferenceForSubsampling(false);
        quark.setHistoLimitToTryDecoding(50);
        quark.setQuarkMarginAboveMaxRaster(0);
        quark.setQuarkMarginBelowMinRaster(0);
        quark.setThreadsNr(2);
        quark.setTryHardMode(false);
        quark.setyRasterIncRelative(false);

        // The expected symbol size in mm, read against the 27 mm scale set on the image.
        quark.getQuarkDefinition().setMaxCodeWidthInMm(14.4f);
        quark.getQuarkDefinition().setMinCodeWidthInMm(10.7f);
        quark.getQuarkDefinition().setMaxCodeHeightInMm(4.7f);
        quark.getQuarkDefinition().setMinCodeHeightInMm(3.5f);

        return config;
    }
}
