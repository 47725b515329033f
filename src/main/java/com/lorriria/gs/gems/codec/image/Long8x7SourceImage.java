/*
 * Wraps an image stored as one long per pixel, with the red, green and blue fields 14, 7 and 0
 * bits up. getMonochromePixel reads one channel as its low byte after the inherited xor. A
 * separate RGB SourceImage can be attached. Rotation records the angle, centre and size on the
 * copy, so getNormalizedRgbs can rotate that RGB source the same way. Until both a source and a
 * rotation exist, it falls back to the base class.
 */
package com.lorriria.gs.gems.codec.image;

public class Long8x7SourceImage extends SourceImage {
	
	private long[] srcPixels;
	int shift = 0;
	private SourceImage rgbSource;

	double rotatedAngle = 0f;
	FPoint rotatedCenter = null;
	private IDimension rotatedSize;
	
	public Long8x7SourceImage(ImageType type, IDimension size, long[] pixels, float sensorExposureMs) {
		super(type, size, 1f, sensorExposureMs);
		srcPixels = pixels;
		selectOrientation(Orientation.CLOCKWISE_0);
	}

	public void setRgbSource(SourceImage rgbSource) {
		this.rgbSource = rgbSource;
	}
	
	@Override
	public int[] getNormalizedRgbs() {
		if (rgbSource == null || rotatedCenter == null || rotatedSize == null) {
			return super.getNormalizedRgbs();
		}
		// A new rotated copy of the RGB source is built on every call.
		return rgbSource.getRotatedInstance(rotatedCenter, rotatedAngle, rotatedSize).getNormalizedRgbs();
	}
	
	@Override
	public int getMonochromePixel(int pixelNo) {
		try {
			long value = srcPixels[pixelNo];
			value >>= shift;
			value ^= xor;
			return (int)(value & 0xff);
		} catch (ArrayIndexOutOfBoundsException aioobE) {
			return 0;
		}
	}

	@Override
	public int getSourcePixel(int pixelNo) {
		try {
			// The cast keeps only the low 32 bits of the long.
			return (int)srcPixels[pixelNo];
		} catch (ArrayIndexOutOfBoundsException aioobE) {
			return 0;
		}
	}

	@Override
	public void selectMonochromeChannel(ColorChannel selected) {
		colorChannel = selected;
		// There is no Y case, so Y and any other unlisted channel keep the previous shift.
		switch (colorChannel) {
		case RED:
			shift = 14;
			break;
		case GREEN:
			shift =  7;
			break;
		case BLUE:
			shift =  0;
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
		long[] pixels = new long[newSize.width * newSize.height];
		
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
				
				// Same inverse rotation as the int image: the offset from the window centre is
				// turned back about origin, and points outside logicSize read as 0.
				float ptx = x + dstX - newOriginX;
				float pty = y + dstY - newOriginY;

				int ptSrcX = (int) (ptx * cosA + pty * sinA + newOriginX);
				int ptSrcY = (int) (-ptx * sinA + pty * cosA + newOriginY);

				if (ptSrcX >= 0 && ptSrcX < logicSize.width && ptSrcY >= 0 && ptSrcY < logicSize.height) {
					int offset = logicSize.width * ptSrcY + ptSrcX;
					pixels[pos] = srcPixels[offset];
				} else {
					pixels[pos] = 0;
				}
				pos++;
			}
		}
		
		Long8x7SourceImage rotatedImage = new Long8x7SourceImage(getFormat(), newSize, pixels, getSensorExposureMs());
		rotatedImage.xor = xor; 
		// Recorded so that getNormalizedRgbs can repeat this rotation on the RGB source.
		rotatedImage.rotatedAngle = degreesAngle;
		rotatedImage.rotatedCenter = origin;
		rotatedImage.rotatedSize = newSize;
		rotatedImage.rgbSource = rgbSource;
		return rotatedImage;
	}

	@Override
	public SourceImage getStrechedInstance(float factorX, float factorY) {
		return null;
	}

	@Override
	public int getSubSampling() {
		return 1;
	}
}
