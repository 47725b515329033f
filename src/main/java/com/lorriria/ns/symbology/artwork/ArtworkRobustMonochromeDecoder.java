package com.lorriria.ns.symbology.artwork;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.reports.DecodingReport;

/**
 * Searches the raster of an artwork area with an {@link ArtworkImageDecoder}: from the nominal
 * raster outwards, one step below then one above, within [min, max], until the time out; the best
 * score and its raster (as module size) go into the report.
 */
public class ArtworkRobustMonochromeDecoder {

	private final ArtworkImageDecoder imageDecoder;
	private long timeoutMs = Long.MAX_VALUE;
	private float nominalRaster = 5.2f;
	private float minRaster = 5.2f;
	private float maxRaster = 5.2f;
	private float rasterStep = 0.1f;

	public ArtworkRobustMonochromeDecoder(ArtworkImageDecoder imageDecoder) {
		this.imageDecoder = imageDecoder;
	}

	public void setTimeout(long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public void setRasterSearch(float nominalRaster, float minRaster, float maxRaster, float rasterStep) {
		this.nominalRaster = nominalRaster;
		this.minRaster = minRaster;
		this.maxRaster = maxRaster;
		this.rasterStep = rasterStep;
	}

	public DecodingReport decodeImage(MonochromeImage image) {
		long start = System.currentTimeMillis();
		// The nominal raster is always scored first, even when it lies outside [min, max] or the
		// time out is zero, so the report always holds a score.
		float bestScore = imageDecoder.decodeScore(image, nominalRaster);
		float bestRaster = nominalRaster;
		for (int k = 1; System.currentTimeMillis() - start < timeoutMs; k++) {
			float below = nominalRaster - k * rasterStep;
			float above = nominalRaster + k * rasterStep;
			// The half step of slack keeps an end point that float sums miss by a little. With
			// nominal 5.2, step 0.1 and range [5.0, 5.5], the order is 5.2, 5.1, 5.3, 5.0, 5.4,
			// 5.5, and k = 4 stops the loop.
			if (below < minRaster - rasterStep / 2 && above > maxRaster + rasterStep / 2) {
				break;
			}
			for (float raster : new float[] { below, above }) {
				if (raster >= minRaster - rasterStep / 2 && raster <= maxRaster + rasterStep / 2
						&& System.currentTimeMillis() - start < timeoutMs) {
					float score = imageDecoder.decodeScore(image, raster);
					// A strict comparison keeps the earlier raster on a tie, so the one nearer the
					// nominal raster wins, the lower one first.
					if (score > bestScore) {
						bestScore = score;
						bestRaster = raster;
					}
				}
			}
		}
		DecodingReport report = new DecodingReport();
		report.setDecoderName(getClass().getSimpleName());
		report.setScore(bestScore);
		report.setModuleSize(bestRaster);
		return report;
	}
}
