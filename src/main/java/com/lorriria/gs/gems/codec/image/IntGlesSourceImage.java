/*
 * Wraps packed int pixels, with one byte chosen by selectMonochromeChannel read as the monochrome
 * value. selectOrientation is overridden so CLOCKWISE_0 starts at the last row and steps upward by
 * scanSize. Rotation copies whole ints by nearest mapping; stretch takes any factor by
 * nearest-neighbour sampling. Both return new instances carrying this format, exposure and xor.
 */
package com.lorriria.gs.gems.codec.image;

public class IntGlesSourceImage extends SourceImage {

	/**
	 * Bit offset of the monochrome channel; 0 (the lowest byte) until a channel is selected.
	 */
	int shift = 0;
	private int[] srcPixels;

	public IntGlesSourceImage(ImageType type, IDimension srcSize, int[] srcPixels, float sensorExposureMs) {
		super(type, srcSize, 1.0f, sensorExposureMs);
		this.srcPixels = srcPixels;

		selectOrientation(Orientation.CLOCKWISE_0);

	}

	@Override
	public void selectOrientation(Orientation o) {
		orientation = o;
		switch (o) {
		case CLOCKWISE_0:
			// With scanSize 640, a 640x480 image starts at 306560, the first pixel of the last
			// row, and each y step moves one row up.
			origin = srcSize.width * srcSize.height - scanSize;
			deltaX = 1;
			deltaY = -scanSize;
			logicSize.width = srcSize.width;
			logicSize.height = srcSize.height;
			break;
		// Other orientations only record o; origin, deltas and logicSize stay as they were.
		default:
			break;
		}

	}

	/**
	 * Keeps the top 6 bits of each channel: 0xFF8040 becomes 0x3F810 (R 0x3F at bit 12, G 0x20 at
	 * bit 6, B 0x10).
	 */
	public static int[] rgb24To18(int[] rgb24) {
		int n = rgb24.length;
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			int pix24 = rgb24[i];
			int pix18 = (((pix24 >> 2) & 0x3F) << 0) | (((pix24 >> 10) & 0x3F) << 6) | (((pix24 >> 18) & 0x3F) << 12);
			result[i] = pix18;
		}
		return result;
	}

	@Override
	public int getMonochromePixel(int physicalAddr) {
		try {
			// The final & 0xFF strips sign bits from >>, e.g. shift 24 on 0x80xxxxxx gives 128.
			return ((srcPixels[physicalAddr] >> shift) ^ xor) & 0xFF;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	@Override
	public int getSourcePixel(int addr) {
		try {
			// Returns the whole packed int, without the mask.
			return srcPixels[addr];
		} catch (ArrayIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	@Override
	public void selectMonochromeChannel(ColorChannel c) {
		this.colorChannel = c;

		switch (c) {
		case RED:
			shift = 16;
			break;
		case GREEN:
			shift = 8;
			break;
		case BLUE:
			shift = 0;
			break;
		case Y:
			shift = 24;
			break;
		// RGB leaves the previous shift in place.
		case RGB:
			break;
		}
	}

	@Override
	public Object getSourceArray() {
		return srcPixels;
	}

	@Override
	public SourceImage getRotatedInstance(FPoint center, double angle, IDimension dstSize) {
		int[] dstInt = new int[dstSize.width * dstSize.height];

		// get X,Y of top left dest point
		float xShift = center.x - dstSize.width / 2.0f;
		float yShift = center.y - dstSize.height / 2.0f;

		angle = (angle / 180.0) * Math.PI;
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		int i3 = 0;
		for (int y = 0; y < dstSize.height; y++) {
			for (int x = 0; x < dstSize.width; x++) {
				// Same inverse mapping as the other rotations: dst offset from the centre,
				// rotated, then truncated to source coordinates with logicSize.width as stride.
				float ycos = cosa * (y + yShift - center.y);
				float xsin = sina * (x + xShift - center.x);
				float ysin = sina * (y + yShift - center.y);
				float xcos = cosa * (x + xShift - center.x);
				int sx = (int) (ysin + xcos + center.x);
				int sy = (int) (ycos - xsin + center.y);
				if (sx < 0 || sx >= logicSize.width || sy < 0 || sy >= logicSize.height) {
					dstInt[i3++] = 0;
				} else {
					int b = srcPixels[sy * logicSize.width + sx];
					dstInt[i3++] = b;
				}
			}
		}

		IntGlesSourceImage result = new IntGlesSourceImage(getFormat(), dstSize, dstInt, getSensorExposureMs());
		result.xor = this.xor;
		return result;
	}

	@Override
	public SourceImage getStrechedInstance(float stretchWidthFactor, float stretchHeightFactor) {
		int sw = (int) (srcSize.width * stretchWidthFactor);
		int sh = (int) (srcSize.height * stretchHeightFactor);
		int[] dstInt = new int[sw * sh];
		// Each destination pixel reads source floor(x / factor): factor 2 maps x=5 to 2, factor
		// 0.5 maps x=3 to 6.
		float norm_x = 1.0f / stretchWidthFactor;
		float norm_y = 1.0f / stretchHeightFactor;
		int i3 = 0;

		for (int y = 0; y < sh; y++) {
			int srcy = (int) (y * norm_y);
			for (int x = 0; x < sw; x++) {
				int srcx = (int) (x * norm_x);
				int b = srcPixels[srcy * srcSize.width + srcx];
				dstInt[i3++] = b;
			}
		}
		IntGlesSourceImage result = new IntGlesSourceImage(getFormat(), new IDimension(sw, sh), dstInt, getSensorExposureMs());
		result.xor = this.xor;
		return result;

	}

	@Override
	public int getSubSampling() {
		return 1;
	}

}
