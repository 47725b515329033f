/*
 * Wraps 18-bit packed ints, 6 bits per channel; monochrome reads return 0..63 from the selected
 * channel. Rotation and stretch are not produced and return null.
 */
package com.lorriria.gs.gems.codec.image;

public class IntRgb18SourceImage extends SourceImage {

	int shift = 0;
	private int[] srcPixels;

	public IntRgb18SourceImage(ImageType type, IDimension srcSize, int[] srcPixels, float sensorExposureMs) {
		super(type, srcSize, 1.0f, sensorExposureMs);
		this.srcPixels = srcPixels;

		selectOrientation(Orientation.CLOCKWISE_0);

	}

	@Override
	public int getMonochromePixel(int addr) {
		try {
			// Only the low 6 bits of the mask matter; 0x3F810 on GREEN (shift 6) gives 32.
			return ((srcPixels[addr] >> shift) ^ xor) & 0x3f;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	@Override
	public int getSourcePixel(int physicalAddr) {
		try {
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
			shift = 12;
			break;
		case GREEN:
			shift = 6;
			break;
		case BLUE:
			shift = 0;
			break;
		// RGB and Y keep the previous shift.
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
		// Always null, so callers must handle a missing rotated image.
		return null;
	}

	@Override
	public SourceImage getStrechedInstance(float stretchWidthFactor, float stretchHeightFactor) {
		return null;
	}

	@Override
	public int getSubSampling() {
		return 1;
	}

}
