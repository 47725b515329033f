/*
 * Wraps an 8-bit-per-pixel buffer as a SourceImage. Pixel reads XOR the stored byte with the
 * inherited xor mask and return 0..255, and addresses outside the buffer read as 0. Rotation and
 * 2x stretch build a new byte buffer and wrap it in a fresh instance that copies this image's
 * format, exposure and xor mask, so derived images read the same way as their source.
 */
package com.lorriria.gs.gems.codec.image;

public class ByteSourceImage extends SourceImage {

	private final byte[] srcPixels;

	public ByteSourceImage(ImageType type, IDimension srcSize, byte[] srcPixels, float sensorExposureMs) {
		super(type, srcSize, 1.0f, sensorExposureMs);
		this.srcPixels = srcPixels;
		selectOrientation(Orientation.CLOCKWISE_0);
	}

	@Override
	public int getMonochromePixel(int physicalAddr) {
		try {
			// & 0xFF undoes byte sign extension: stored 0xF0 gives 240 with a zero mask and 15
			// with a mask of 0xFF.
			return (srcPixels[physicalAddr] ^ xor) & 0xFF;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	@Override
	public int getSourcePixel(int addr) {
		try {
			return (srcPixels[addr] ^ xor) & 0xFF;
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
		// Each destination pixel is filled by mapping it back into the source, nearest pixel by
		// truncation; destination rows are dstSize.width long.
		byte[] dstByte = new byte[dstSize.width * dstSize.height];
		// get X,Y of top left dest point
		float xShift = center.x - dstSize.width / 2.0f;
		float yShift = center.y - dstSize.height / 2.0f;

		// Degrees to radians, e.g. 90 gives cos 0 and sin 1, so x_new = y_orig and y_new =
		// -x_orig.
		angle = (angle / 180.0) * Math.PI;
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		int i3 = 0;
		for (int y = 0; y < dstSize.height; y++) {
			for (int x = 0; x < dstSize.width; x++) {
		        // local origin at center.x/center.y
		        float x_orig = x + xShift - center.x;
		        float y_orig = y + yShift - center.y;

		        // rotate
		        float x_new = (y_orig * sina) + (x_orig * cosa);
		        float y_new = (y_orig * cosa) - (x_orig * sina);

		        // destination 
		        int new_x = (int)(x_new + center.x);
		        int new_y = (int)(y_new + center.y);

		        
				// Source bounds and row stride come from logicSize; points that fall outside
				// become 0.
				if (new_x < 0 || new_x >= logicSize.width || new_y < 0 || new_y >= logicSize.height) {
					dstByte[i3++] = 0;
				} else {
					// Raw bytes are copied without the mask, which is why the result takes this
					// image's xor.
					byte b = srcPixels[new_y * logicSize.width + new_x];
					dstByte[i3++] = b;
				}
			}
		}

		ByteSourceImage result = new ByteSourceImage(getFormat(), dstSize, dstByte, getSensorExposureMs());
		result.xor = this.xor;
		return result;
	}

	@Override
	public SourceImage getStrechedInstance(float stretchWidthFactor, float stretchHeightFactor) {
		// Only a factor of exactly 2 on both axes is handled; any other factor returns null.
		if (stretchWidthFactor != 2.0f) {
			return null;
		}
		if (stretchHeightFactor != 2.0f) {
			return null;
		}
		int sw = (int) (srcSize.width * stretchWidthFactor);
		int sh = (int) (srcSize.height * stretchHeightFactor);

		int sw2 = srcSize.width;

		byte[] dstByte = new byte[sw * sh];
		// Stopping one short of sw and sh keeps srcIndex+1 and srcIndex+sw2 inside the source, so
		// the last destination row and column stay 0.
		for (int y = 0; y < sh - 1; y++) {
			for (int x = 0; x < sw - 1; x++) {
				// Pixel (x,y) starts from source (x/2,y/2); odd columns average with the right
				// neighbour, odd rows with the one below, both odd with all four, e.g. 10 and 20
				// give 15.
				int srcIndex = (y / 2) * srcSize.width + (x / 2);
				int b = srcPixels[srcIndex] & 0xFF;
				if ((x & 1) == 0) {
					if ((y & 1) == 0) {
						dstByte[y * sw + x] = (byte) b;
					} else {
						int b2 = srcPixels[srcIndex + sw2] & 0xFF;
						dstByte[y * sw + x] = (byte) ((b + b2) / 2);
					}
				} else {
					if ((y & 1) == 0) {
						int b2 = srcPixels[srcIndex + 1] & 0xFF;
						dstByte[y * sw + x] = (byte) ((b + b2) / 2);
					} else {
						int b2 = srcPixels[srcIndex + 1] & 0xFF;
						int b3 = srcPixels[srcIndex + sw2] & 0xFF;
						int b4 = srcPixels[srcIndex + sw2 + 1] & 0xFF;

						dstByte[y * sw + x] = (byte) ((b + b2 + b3 + b4) / 4);
					}
				}
			}
		}
		ByteSourceImage result = new ByteSourceImage(getFormat(), new IDimension(sw, sh), dstByte, getSensorExposureMs());
		result.xor = this.xor;
		return result;
	}

	public byte getXYNormalized(int x, int y) {
		// With origin 0, deltaX 1 and deltaY 640, (3,2) reads address 1283.
		int addr = origin + x * deltaX + y * deltaY;
		int v = getMonochromePixel(addr);
		if (v < 0) {
			v = 0;
		} else if (v > 255) {
			v = 255;
		}

		// The cast gives negative bytes above 127, e.g. 200 becomes -56.
		return (byte) v;
	}

	@Override
	public void selectMonochromeChannel(ColorChannel c) {
		this.colorChannel = c;
	}

	@Override
	public int getSubSampling() {
		return 1;
	}

}
