package com.lorriria.ns.image.filter.interpolate;

import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.MonochromeImage;

/**
 * A monochrome image wrapper that allows sampling gray values at sub-pixel positions by weighting the four
 * surrounding pixels
 */
public class InterpolatedImage implements MonochromeImage {

	/**
	 * Fractional positions are snapped to 1/25 pixel steps; the table holds 26 x 26 positions with
	 * 4 weights each.
	 */
	private static final int INTERPOLATION_STEPS = 25;
	/**
	 * float weights to interpolate (a,b,c,d)=(_topLeftCorner, _topRightCorner, _bottomLeftCorner, _bottomRightCorner )
	 */
	private static float[] INTERPOLATION_WEIGHTS = new float[(INTERPOLATION_STEPS + 1) * (INTERPOLATION_STEPS + 1) * 4];

	static {
		for (int y = 0; y <= INTERPOLATION_STEPS; y++) {
			double _y = (float) y / INTERPOLATION_STEPS;
			for (int x = 0; x <= INTERPOLATION_STEPS; x++) {
				double _x = (float) x / INTERPOLATION_STEPS;
				// Each weight is 1 minus the distance to its corner, e.g. at (0.5, 0.5) all four
				// are about 0.29 before normalizing.
				float a = (1 - (float) Math.hypot(_x, _y));
				float b = (1 - (float) Math.hypot(1 - _x, _y));
				float c = (1 - (float) Math.hypot(_x, 1 - _y));
				float d = (1 - (float) Math.hypot(1 - _x, 1 - _y));
				// Corners farther than 1 would get negative weights: pin them to zero.
				if (a < 0) {
					a = 0;
				}
				if (b < 0) {
					b = 0;
				}
				if (c < 0) {
					c = 0;
				}
				if (d < 0) {
					d = 0;
				}
				// Normalize the weights so that they sum to 1. The nearest corner is always closer than 1, so the
				// total is positive.
				float total = a + b + c + d;
				// Row-major index of the step pair, e.g. y 2, x 3 gives (26 * 2 + 3) * 4 = 220.
				int xyZoomSquare = ((INTERPOLATION_STEPS + 1) * y + x) * 4;
				INTERPOLATION_WEIGHTS[xyZoomSquare++] = a / total;
				INTERPOLATION_WEIGHTS[xyZoomSquare++] = b / total;
				INTERPOLATION_WEIGHTS[xyZoomSquare++] = c / total;
				INTERPOLATION_WEIGHTS[xyZoomSquare++] = d / total;
			}
		}
	}

	protected final MonochromeImage source;

	protected final ImageMetricsContainer imageMetrics = new ImageMetricsContainer();

	private byte[] valuesCache = null;

	public InterpolatedImage(MonochromeImage source) {
		this.source = source;
	}

	@Override
	public int getWidth() {
		return source.getWidth();
	}

	@Override
	public int getHeight() {
		return source.getHeight();
	}

	@Override
	public boolean isInside(int x, int y) {
		return source.isInside(x, y);
	}

	@Override
	public int getValue(int x, int y) {
		return source.getValue(x, y);
	}

	@Override
	public byte[] getPixels() {
		// Filled on first call and reused afterwards; later changes in the source are not
		// reflected.
		if (valuesCache == null) {
			valuesCache = new byte[getWidth() * getHeight()];
			int i = 0;
			for (int y = 0; y < getHeight(); ++y) {
				for (int x = 0; x < getWidth(); ++x) {
					valuesCache[i++] = (byte) (getValue(x, y) & 255);
				}
			}
		}
		return valuesCache;
	}

	public int getGray(float x0, float y0) {
		// Cast truncates toward zero, so fractional parts are taken in 0 to 1 only for
		// non-negative coordinates.
		int x = (int) x0;
		int y = (int) y0;

		// Negative values mark pixels out of range
		float topLeftCorner = getValue(x, y);
		if (topLeftCorner < 0) {
			return -1;
		}

		// Right and bottom neighbours are read, so the last column or row needs the source to
		// report them as negative.
		float topRightCorner = getValue(1 + x, y);
		if (topRightCorner < 0) {
			return -1;
		}

		float bottomLeftCorner = getValue(x, y + 1);
		if (bottomLeftCorner < 0) {
			return -1;
		}

		float bottomRightCorner = getValue(1 + x, y + 1);
		if (bottomRightCorner < 0) {
			return -1;
		}

		// Position of the fractional part in the weights table
		int xStep = Math.round((x0 - x) * INTERPOLATION_STEPS);
		int weightIndex = (Math.round((y0 - y) * INTERPOLATION_STEPS) * (INTERPOLATION_STEPS + 1) + xStep) * 4;
		return Math.round(topLeftCorner * INTERPOLATION_WEIGHTS[weightIndex] +
				topRightCorner * INTERPOLATION_WEIGHTS[weightIndex + 1] +
				bottomLeftCorner * INTERPOLATION_WEIGHTS[weightIndex + 2] +
				bottomRightCorner * INTERPOLATION_WEIGHTS[weightIndex + 3]
		);
	}

	@Override
	public final ImageMetricsContainer getImageMetrics() {
		return imageMetrics;
	}

	@Override
	public boolean isMadeOf2x2UniformBlocs() {
		return false;
	}
}
