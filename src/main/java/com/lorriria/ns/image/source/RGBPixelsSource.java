/*
 * Wraps a packed-int RGB image in row-major order, with red in bits 16-23, green in 8-15 and blue
 * in 0-7. It can write itself to a raw file and read one back: two big-endian ints for width and
 * height, then one int per pixel.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.image.RGBImage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RGBPixelsSource extends PixelsSource implements RGBImage {

	private final static String RGB_8_IMAGE_PROPRIETARY_FORMAT_SUFFIX = ".rgb8";
	private final int[] rgbPixels;

	public RGBPixelsSource(int width, int height, int[] rgbPixels) {
		super(width, height);
		this.rgbPixels = rgbPixels;
	}

	@Override
	public int getRGB(int x, int y) {
		// Drops the top byte: 0xFF123456 gives 0x123456, so red is 0x12, green 0x34 and blue 0x56.
		return rgbPixels[y * width + x] & 0xFFFFFF;
	}

	@Override
	public int getRed(int x, int y) {
		return (getRGB(x, y) >> 16) & 0xFF;
	}

	@Override
	public int getGreen(int x, int y) {
		return (getRGB(x, y) >> 8) & 0xFF;
	}

	@Override
	public int getBlue(int x, int y) {
		return getRGB(x, y) & 0xFF;
	}

	@Override
	public int[] getValues() {
		return rgbPixels;
	}

	public void saveToProprietaryFormat(File dstFolder, String imageName) throws IOException {
		File file = new File(dstFolder, imageName + RGB_8_IMAGE_PROPRIETARY_FORMAT_SUFFIX);
		file.getParentFile().mkdirs();

		try (FileOutputStream fos = new FileOutputStream(file);) {
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeInt(getWidth());
			dos.writeInt(getHeight());
			// Writes each int unmasked, top byte included, though getRGB ignores that byte.
			for (int rgbPixel : rgbPixels) {
				dos.writeInt(rgbPixel);
			}

			dos.flush();
			dos.close();
		}
	}

	public static RGBPixelsSource loadFromProprietaryFormat(InputStream is) throws IOException {
		try (DataInputStream dis = new DataInputStream(is);) {
			int width = dis.readInt();
			int height = dis.readInt();

			// Rejects negative or overflowing sizes before allocating; a stream that ends early
			// makes readInt throw EOFException.
			int size = checkedImageSize(width, height);
			int[] rgbPixels = new int[size];

			for (int i = 0; i < size; i++) {
				rgbPixels[i] = dis.readInt();
			}

			return new RGBPixelsSource(width, height, rgbPixels);
		}
	}
}
