/*
 * Wraps a plain int array in which the full value is the monochrome sample, XORed with the mask
 * and not clipped to a byte. Rotation copies whole ints through an inverse mapping around a
 * centre; stretch returns null. Choosing a channel only records it.
 */
package com.lorriria.gs.gems.codec.image;

public class IntSourceImage extends SourceImage {

	private final int[] srcPixels;

	public IntSourceImage(ImageType type, IDimension srcSize, int[] srcPixels, float sensorExposureMs) {
		super(type, srcSize, 1.0f, sensorExposureMs);
		this.srcPixels = srcPixels;
		selectOrientation(Orientation.CLOCKWISE_0);
	}

	@Override
	public int getMonochromePixel(int index) {
		try {
			// Nothing is masked, so 0x00FF8040 with a zero mask returns 16744512, and negatives
			// pass through.
			return srcPixels[index] ^ xor;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	@Override
	public int getSourcePixel(int addr) {
		try {
			// Raw stored int; the mask is not applied.
			return srcPixels[addr];
		} catch (ArrayIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	@Override
	public Object getSourceArray() {
		return srcPixels;
	}

	@Override
	public SourceImage getRotatedInstance(FPoint center, double angle, IDimension dstSize) {
		// Each destination pixel is mapped back through the rotation; points outside logicSize
		// become 0.
		int[] dstInt = new int[dstSize.width * dstSize.height];
		// get X,Y of top left dest point
		float xShift = center.x - dstSize.width / 2.0f;
		float yShift = center.y - dstSize.height / 2.0f;

		// Degrees to radians, e.g. 90 makes sx follow the destination y offset.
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
				// Truncation toward zero picks the source pixel; logicSize.width is the row
				// stride.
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

		IntSourceImage result = new IntSourceImage(getFormat(), dstSize, dstInt, getSensorExposureMs());
		// Copied values are unmasked, so the mask is carried over.
		result.xor = this.xor;
		return result;
	}

	@Override
	public void selectMonochromeChannel(ColorChannel c) {
		// Only recorded; getMonochromePixel ignores it.
		this.colorChannel = c;
	}

	@Override
	public SourceImage getStrechedInstance(float stretchWidthFactor, float stretchHeightFactor) {
		// Always null, for any factor.
		return null;
	}

	@Override
	public int getSubSampling() {
		return 1;
	}
}
