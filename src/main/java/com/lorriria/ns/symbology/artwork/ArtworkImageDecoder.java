package com.lorriria.ns.symbology.artwork;

import com.lorriria.ns.image.MonochromeImage;

/**
 * Reads how strongly a sampled artwork area repeats with a given raster (in samples): in the
 * direction where it is strongest, half the difference between the image's normalised
 * autocorrelation at a shift of one raster and at a shift of half a raster. A printed screen of
 * that raster scores up to 1; flat, noisy or only coarsely structured areas score about 0.
 */
public class ArtworkImageDecoder {

	private static final int DIRECTIONS = 36;

	public float decodeScore(MonochromeImage image, float raster) {
		int width = image.getWidth();
		int height = image.getHeight();
		float[] values = new float[width * height];
		float mean = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				values[y * width + x] = image.getValue(x, y);
				mean += values[y * width + x];
			}
		}
		mean /= values.length;
		float variance = 0;
		for (int i = 0; i < values.length; i++) {
			values[i] -= mean;
			variance += values[i] * values[i];
		}
		variance /= values.length;
		// Near-flat areas score 0. This also keeps the later division by variance away from zero.
		if (variance < 1f) {
			return 0;
		}
		float best = 0;
		for (int d = 0; d < DIRECTIONS; d++) {
			// 36 directions cover 0 to 175 degrees in 5 degree steps. Opposite shifts give the
			// same autocorrelation, so half a turn is enough.
			double angle = Math.PI * d / DIRECTIONS;
			float dx = (float) Math.cos(angle);
			float dy = (float) Math.sin(angle);
			float score = (autocorrelation(values, width, height, raster * dx, raster * dy)
					- autocorrelation(values, width, height, raster * dx / 2, raster * dy / 2)) / (2 * variance);
			best = Math.max(best, score);
		}
		return best;
	}

	/** Mean product of the values with themselves shifted by (sx, sy), interpolated bilinearly. */
	private static float autocorrelation(float[] values, int width, int height, float sx, float sy) {
		// floor rather than a cast, so negative shifts round down: -1.5 gives x0 -2 and fx 0.5.
		int x0 = (int) Math.floor(sx);
		int y0 = (int) Math.floor(sy);
		float fx = sx - x0;
		float fy = sy - y0;
		double sum = 0;
		int count = 0;
		// These bounds keep y + y0 + 1 and x + x0 + 1 inside the image for the interpolation.
		for (int y = Math.max(0, -y0); y < Math.min(height, height - y0 - 1); y++) {
			for (int x = Math.max(0, -x0); x < Math.min(width, width - x0 - 1); x++) {
				int i = (y + y0) * width + x + x0;
				float shifted = (1 - fy) * ((1 - fx) * values[i] + fx * values[i + 1])
						+ fy * ((1 - fx) * values[i + width] + fx * values[i + width + 1]);
				sum += values[y * width + x] * shifted;
				count++;
			}
		}
		// A shift too large for the image leaves count 0 and gives 0.
		return count > 0 ? (float) (sum / count) : 0;
	}
}
