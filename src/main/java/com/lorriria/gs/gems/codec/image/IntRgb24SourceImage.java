/*
 * Wraps 24-bit packed RGB ints; selectMonochromeChannel picks the byte that monochrome reads
 * return as 0..255. getSourcePixel returns the unmasked packed int. Rotation copies whole ints
 * through an inverse mapping around a centre, and stretch samples nearest neighbours for any
 * factor. Each derived instance keeps this format, exposure and xor mask, so reads on it match
 * reads here.
 */
package com.lorriria.gs.gems.codec.image;

public class IntRgb24SourceImage extends SourceImage {

	/**
	 * Bit offset of the selected byte; 0 selects blue until a channel is chosen.
	 */
	int shift = 0;
	private int[] srcPixels;

	public IntRgb24SourceImage(ImageType type, IDimension srcSize, int[] srcPixels, float sensorExposureMs) {
		super(type, srcSize, 1.0f, sensorExposureMs);
		this.srcPixels = srcPixels;

		selectOrientation(Orientation.CLOCKWISE_0);

	}

	/**
	 * Packs the top 6 bits of each channel into bits 12, 6 and 0: 0xFF8040 becomes 0x3F810.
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
	public int getMonochromePixel(int addr) {
		try {
			// 0xFF8040 on GREEN: >> 8 gives 0xFF80, the mask keeps 0x80 = 128.
			return ((srcPixels[addr] >> shift) ^ xor) & 0xFF;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	@Override
	public int getSourcePixel(int physicalAddr) {
		try {
			// Returns the stored packed RGB pixel.
			return srcPixels[physicalAddr];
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
		// RGB and Y leave shift unchanged.
		default:
			break;
		}
	}

	@Override
	public Object getSourceArray() {
		return srcPixels;
	}

	@Override
	public SourceImage getRotatedInstance(FPoint center, double angle, IDimension dstSize) {
		// Destination is row-major dstSize, filled by mapping each pixel back into the source.
		int[] dstInt = new int[dstSize.width * dstSize.height];

		// get X,Y of top left dest point
		float xShift = center.x - dstSize.width / 2.0f;
		float yShift = center.y - dstSize.height / 2.0f;

		// Degrees to radians; 180 gives cos -1 and sin 0, so sx and sy mirror around the centre.
		angle = (angle / 180.0) * Math.PI;
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		int i3 = 0;
		for (int y = 0; y < dstSize.height; y++) {
			for (int x = 0; x < dstSize.width; x++) {
				float ycos = cosa * (y + yShift - center.y);
				float xsin = sina * (x + xShift - center.x);
				float ysin = sina * (y + yShift - center.y);
				float xcos = cosa * (x + xShift - center.x);
				// The (int) cast truncates toward zero, so -0.5 still lands on index 0.
				int sx = (int) (ysin + xcos + center.x);
				int sy = (int) (ycos - xsin + center.y);
				// Points outside logicSize become 0; inside ones index with logicSize.width as
				// stride.
				if (sx < 0 || sx >= logicSize.width || sy < 0 || sy >= logicSize.height) {
					dstInt[i3++] = 0;
				} else {
					int b = srcPixels[sy * logicSize.width + sx];
					dstInt[i3++] = b;
				}
			}
		}

		IntRgb24SourceImage result = new IntRgb24SourceImage(getFormat(), dstSize, dstInt, getSensorExposureMs());
		// Pixels are copied unmasked, so the mask carries over to keep reads equal.
		result.xor = this.xor;
		return result;
	}

	@Override
	public SourceImage getStrechedInstance(float stretchWidthFactor, float stretchHeightFactor) {
		int sw = (int) (srcSize.width * stretchWidthFactor);
		int sh = (int) (srcSize.height * stretchHeightFactor);
		int[] dstInt = new int[sw * sh];
		// Destination x maps to source floor(x / factor); factor 2 gives 0,0,1,1,2…
		float norm_x = 1.0f / stretchWidthFactor;
		float norm_y = 1.0f / stretchHeightFactor;
		int i3 = 0;

		for (int y = 0; y < sh; y++) {
			int srcy = (int) (y * norm_y);
			for (int x = 0; x < sw; x++) {
				int srcx = (int) (x * norm_x);
				// Row stride here is srcSize.width, not logicSize.
				int b = srcPixels[srcy * srcSize.width + srcx];
				dstInt[i3++] = b;
			}
		}
		IntRgb24SourceImage result = new IntRgb24SourceImage(getFormat(), new IDimension(sw, sh), dstInt, getSensorExposureMs());
		result.xor = this.xor;
		return result;

	}

	@Override
	public int getSubSampling() {
		return 1;
	}

}
