/*
 * Wraps an image stored as one int per pixel. selectMonochromeChannel picks a bit shift, and
 * getMonochromePixel then pulls that byte out and applies the inherited xor. Rotated and stretched
 * copies resample into new arrays of this class and carry over the format, exposure and xor. Reads
 * outside the array return 0 instead of throwing.
 */
package com.lorriria.gs.gems.codec.image;

public class IntYRgb32SourceImage extends SourceImage {
	
	/**
	 * Holds the caller's array without copying it, and getSourceArray returns that same array.
	 */
	private int[] srcPixels;
	/**
	 * Bit offset of the selected channel's byte; it stays 0, which is blue, until a channel is
	 * selected.
	 */
	int shift = 0;
	
	public IntYRgb32SourceImage(ImageType type, IDimension size, int[] pixels, float sensorExposureMs) {
		super(type, size, 1f, sensorExposureMs);
		srcPixels = pixels;
		selectOrientation(Orientation.CLOCKWISE_0);
	}

	public static int[] rgb24To18(int[] srcPixels) {
		int[] dstPixels = new int[srcPixels.length];
		for (int i = 0; i < srcPixels.length; i++) {
			int pixelValue = srcPixels[i];

			// Bits 23-18, 15-10 and 7-2 are the top six bits of R, G and B. For example, 0xFF8040
			// gives 0x3F, 32 and 16, which pack to 0x3F810.
			int rValue = ((pixelValue >> 18) & 0xFF);
			int gValue = ((pixelValue >> 10) & 0xFF);
			int bValue = ((pixelValue >> 2) & 0xFF);

			// Upper 6 bits of each channel: R in bits 17-12, G in 11-6, B in 5-0
			dstPixels[i] = (bValue & 0x3f)
					| (((rValue & 0x3f) << 12) | ((gValue & 0x3f) << 6));
		}
		return dstPixels;
	}

	@Override
	public int getMonochromePixel(int pixelNo) {
		try {
			int value = srcPixels[pixelNo];
			// The shift comes before the xor and the 0xff mask, so only the low byte of xor
			// changes the result.
			value >>= shift;
			value ^= xor;
			return value & 0xff;
		} catch (ArrayIndexOutOfBoundsException aioobE) {
			return 0;
		}
	}
	
	@Override
	public int getSourcePixel(int pixelNo) {
		try {
			return srcPixels[pixelNo];
		} catch (ArrayIndexOutOfBoundsException aioobE) {
			return 0;
		}
	}

	@Override
	public void selectMonochromeChannel(ColorChannel selected) {
		colorChannel = selected;
		// Y is read from the top byte at shift 24; any channel not listed here keeps the previous
		// shift.
		switch (colorChannel) {
		case RED:
			shift = 16;
			break;
		case GREEN:
			shift =  8;
			break;
		case BLUE:
			shift =  0;
			break;
		case Y:
			shift = 24;
			break;
		default:	
			break;
		}
	}

	@Override
	public Object getSourceArray() {
		return srcPixels;		
	}

	@Override
	public SourceImage getRotatedInstance(FPoint origin, double degreesAngle, IDimension newSize) {
		int[] pixels = new int[newSize.width * newSize.height];
		
		// Calculate new origin
		float dstX = origin.x - newSize.width / 2.0f;
		float dstY = origin.y - newSize.height / 2.0f;
	
		double radAngle = degreesAngle / 180.0 * Math.PI;
		float newOriginX = origin.x;
		float newOriginY = origin.y;
		float cosA = (float) Math.cos(radAngle);
		float sinA = (float) Math.sin(radAngle);
		
		int pos = 0;
		for (int y = 0; y < newSize.height; y++) {
			for (int x = 0; x < newSize.width; x++) {
				
				// Inverse mapping: each destination pixel's offset from the window centre is
				// rotated back about origin to find its source pixel. At 0 degrees, with origin
				// (50,50) and size 20x20, destination (0,0) reads source (40,40).
				float ptx = x + dstX - newOriginX;
				float pty = y + dstY - newOriginY;

				int ptSrcX = (int) (ptx * cosA + pty * sinA + newOriginX);
				int ptSrcY = (int) (-ptx * sinA + pty * cosA + newOriginY);

				// Source points outside logicSize become 0.
				if (ptSrcX >= 0 && ptSrcX < logicSize.width && ptSrcY >= 0 && ptSrcY < logicSize.height) {
					int offset = logicSize.width * ptSrcY + ptSrcX;
					pixels[pos] =srcPixels[offset];
				} else {
					pixels[pos] = 0;
				}
				pos++;
			}
		}
		
		IntYRgb32SourceImage rotatedImage = new IntYRgb32SourceImage(getFormat(), newSize, pixels, getSensorExposureMs());
		rotatedImage.xor = xor; 
		return rotatedImage;
	}

	@Override
	public SourceImage getStrechedInstance(float factorX, float factorY) {
		// Nearest-neighbour resample with truncated sizes and positions: a width of 100 at factor
		// 0.5 gives 50 columns, and column 49 reads source column 98.
		int newWidth = (int)(srcSize.width * factorX);
		int newHeight = (int)(srcSize.height * factorY);
		
		int[] pixels = new int[newWidth * newHeight];
		float stepX = (1f / factorX);
		float stepY = (1f / factorY);
		int energy = 0;
		for (int y = 0; y < newHeight; ++y) {
			int sy = (int) (y * stepY);
			for (int x = 0; x < newWidth; ++x) {
				int sx = (int) (x * stepX);
				pixels[energy++] = srcPixels[srcSize.width * sy + sx];
			}
		}
		IntYRgb32SourceImage stretchImage = new IntYRgb32SourceImage(getFormat(), new IDimension(newWidth, newHeight), pixels, getSensorExposureMs());
		stretchImage.xor = xor; 
		return stretchImage;
	}

	@Override
	public int getSubSampling() {
		return 1;
	}
}
