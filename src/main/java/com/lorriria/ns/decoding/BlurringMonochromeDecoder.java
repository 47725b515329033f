/*
 * Retries a wrapped decoder on more and more strongly low-pass filtered copies of the input until
 * one yields a code. Level i filters with parameter 1 << i, starting each time from the original
 * pixels rather than from the previous blur.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.image.transform.LowPassFilter;
import com.lorriria.ns.reports.DecodingReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BlurringMonochromeDecoder implements MonochromeDecoder2D {

	private static final Logger LOGGER = LoggerFactory.getLogger(BlurringMonochromeDecoder.class.getName());

	private final MonochromeDecoder2D decoder;
	private final int minBlurLevel;
	private final int maxBlurLevel;

	public BlurringMonochromeDecoder(MonochromeDecoder2D decoder, int minBlurLevel, int maxBlurLevel) {
		this.decoder = decoder;
		// Negative minimums are raised to 0. Levels run from the minimum up to, but not including,
		// the maximum. For example, min 0 and max 3 tries the image unblurred, then with parameter
		// 2, then with 4.
		this.minBlurLevel = minBlurLevel < 0 ? 0 : minBlurLevel;
		this.maxBlurLevel = maxBlurLevel;
	}

	@Override
	public DecodingReport decode(MonochromeImage image) {
		DecodingReport decodingReport = null;
		MonochromeImage currentImage = image;

		for (int i = minBlurLevel; i < maxBlurLevel; ++i) {
			if (i != 0) {
				// Does not blur 1st try if the input 'minBlurLevel' is 0
				byte[] newPixels = LowPassFilter.lowPass(1 << i, image.getPixels(), image.getWidth(), image.getHeight(), image.getWidth());
				currentImage = new MonochromePixelsSource(image.getWidth(), image.getHeight(), newPixels);
			}
			decodingReport = decoder.decode(currentImage);
			if (decodingReport != null && decodingReport.getCode() != null)
				return decodingReport;
		}

		// Null is also returned when the level range is empty, for example when maxBlurLevel is at
		// or below minBlurLevel.
		return null;
	}

	@Override
	public void setDecodingProgressListener(DecodingProgressiveListener listener) {
		decoder.setDecodingProgressListener(listener);
	}
}
