/*
 * Presents a 16-bit Bayer raw frame as single-colour planes half the sensor's size. The
 * constructor maps the pattern type to each colour's place in the 2x2 cell. computeOffsets turns
 * the orientation and channel into a start index (origin) and deltaX/deltaY steps, and it reruns
 * whenever either of them changes.
 */
package com.lorriria.gs.gems.codec.image;

public class RawSourceImage extends SourceImage {

	private final short[] srcPixels;

	// Pixel's red/blue/green parity depends on its X/Y position.
	int xRed, yRed, xGreen, yGreen, xBlue = 0, yBlue = 0;
	
	public RawSourceImage(ImageType type, IDimension size, short[] pixels, float sensorExposureMs) {
		super(type, size, 2.2f, sensorExposureMs);
		srcPixels = pixels;

		// Any unlisted type leaves every colour at cell position (0,0).
		switch (type) {
		case SHORT_RAW_RGGB:
			xRed = 0; yRed = 0;
			xGreen = 1; yGreen = 0;
			xBlue = 1; yBlue = 1;
			break;
		case SHORT_RAW_GBRG:
			xRed = 0; yRed = 1;
			xGreen = 0; yGreen = 0;
			xBlue = 1; yBlue = 0;
			break;
		case SHORT_RAW_BGGR:
			xRed = 1; yRed = 1;
			xGreen = 1; yGreen = 0;
			xBlue = 0; yBlue = 0;
			break;
		case SHORT_RAW_GRBG:
			xRed = 1; yRed = 0;
			xGreen = 0; yGreen = 0;
			xBlue = 0; yBlue = 1;
			break;
		default:
			break;
		}
		
		// Each color plane of the 2x2 Bayer pattern is half the sensor size
		logicSize.width = size.width/2;
		logicSize.height = size.height/2;
		// Must come after the parity setup, because computeOffsets reads those fields.
		selectOrientation(orientation);
	}

	@Override
	public void selectOrientation(Orientation newOrientation) {
		orientation = newOrientation;
		computeOffsets();
	}
	
	@Override
	public void selectMonochromeChannel(ColorChannel selected) {
		colorChannel = selected;
		computeOffsets();
	}

	@Override
	public int getMonochromePixel(int pixelNo) {
		try {
			// The short sign-extends, and masking with 0xffff after the xor gives an unsigned
			// value from 0 to 65535.
			int value = srcPixels[pixelNo];
			value ^= xor;
			return value & 0xffff;
		} catch (ArrayIndexOutOfBoundsException aioobE) {
			return 0;
		}
	}

	@Override
	public int getSourcePixel(int pixelNo) {
		try {
			// This returns the sign-extended short, so values of 0x8000 and above come back
			// negative.
			return srcPixels[pixelNo];
		} catch (ArrayIndexOutOfBoundsException aioobE) {
			return 0;
		}
	}
	
	@Override
	public Object getSourceArray() {
		return srcPixels;		
	}

	void computeOffsets() {
		int parityOffset = 0;
		
		// Picks the cell where reading starts and the steps across and down. On an 8x8 sensor with
		// scanSize 8, the 90-degree case starts at 6 with steps 16 and -2, and the 180-degree case
		// starts at 54.
		switch (orientation) {
		case CLOCKWISE_0:
			parityOffset = 0;
			deltaX = 2;
			deltaY = 2 * scanSize;
			break;
		case CLOCKWISE_90:
			parityOffset = scanSize - 2;
			deltaX = 2 * scanSize;
			deltaY = -2;
			break;
		case CLOCKWISE_180:
			parityOffset = (srcSize.width * srcSize.height) - scanSize - 2;
			deltaX = -2;
			deltaY = -2 * scanSize;
			break;
		case CLOCKWISE_270:
			parityOffset = (srcSize.width * srcSize.height) - 2 * scanSize;
			deltaX = -2 * scanSize;
			deltaY = 2;
			break;
		default:
			break;
		}
		
		// Adds the colour's place in the cell; for RGGB blue at 0 degrees, origin is 1 + scanSize.
		// Other channels leave origin unchanged.
		switch (colorChannel) {
		case RED:
			origin = parityOffset + xRed + yRed * scanSize;
			break;
		case GREEN:
			origin = parityOffset + xGreen + yGreen * scanSize;
			break;
		case BLUE:
			origin = parityOffset + xBlue + yBlue * scanSize;
			break;
		default:	
			break;
		}
	}

	@Override
	public SourceImage getRotatedInstance(FPoint origin, double degreesAngle, IDimension newSize) {
		return null;
	}

	@Override
	public SourceImage getStrechedInstance(float factorX, float factorY) {
		return null;
	}

	@Override
	public int getSubSampling() {
		return 2;
	}
}
