/*
 * Retries a wrapped decoder on the image rotated by successive quarter turns counter-clockwise
 * until one attempt yields a code.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.transform.Rotator;
import com.lorriria.ns.reports.DecodingReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RotatingMonochromeDecoder implements MonochromeDecoder2D {

	private static final Logger LOGGER = LoggerFactory.getLogger(RotatingMonochromeDecoder.class.getName());

	private final MonochromeDecoder2D decoder;
	private final int maxRotationNumber; // multiple of 90 degrees

	public RotatingMonochromeDecoder(MonochromeDecoder2D decoder, int maxRotationNumber) {
		this.decoder = decoder;
		this.maxRotationNumber = maxRotationNumber;
	}

	@Override
	public DecodingReport decode(MonochromeImage image) {
		MonochromeImage currentImage = image;

		// Try i uses the image rotated i times, so a value of 4 covers every orientation, and 0
		// tries nothing and returns null. The returned report's coordinates refer to the rotated
		// image it was decoded from.
		for (int i = 0; i < maxRotationNumber; ++i) {
			LOGGER.info("Decoding - Rotation " + i);

			DecodingReport report = decoder.decode(currentImage);

			if (report != null && report.getCode() != null) {
				return report;
			}

			currentImage = Rotator.rotateCCW90(currentImage);
		}

		return null;
	}

	@Override
	public void setDecodingProgressListener(DecodingProgressiveListener listener) {
		decoder.setDecodingProgressListener(listener);
	}
}
