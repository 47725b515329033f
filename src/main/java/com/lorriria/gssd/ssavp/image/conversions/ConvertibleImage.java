/*
 * Wraps one NV21 frame and builds other forms of it on demand: an RGB bitmap through the
 * ImageConverter, its packed int pixels, grayscale bytes, and a one-byte-per-pixel bitmap. Each
 * form is computed on first request and kept in a field, so later calls return the same object.
 * Grayscale goes through the RGB chain only when an RGBGrayscaler is set. Setting one clears just
 * the two grayscale caches, because the RGB caches do not depend on it.
 */
package com.lorriria.gssd.ssavp.image.conversions;

import android.graphics.Bitmap;

import com.lorriria.gssd.ssavp.image.AbstractImage;
import com.lorriria.gssd.ssavp.image.geometry.OrientedRect;

public class ConvertibleImage extends AbstractImage {
	/**
	 * NV21 layout: width*height luminance bytes first, followed by interleaved V/U chroma at
	 * quarter resolution.
	 */
	protected final byte[] yuvNV21Original;
	protected final ImageConverter converter;

	/**
	 * While null, grayscale comes directly from the NV21 luminance plane.
	 */
	private RGBGrayscaler rgbGrayscaler = null;

	// Lazy instantiation and cache
	private Bitmap rgbBitmap = null;
	private int[] rgbBytes = null;
	private byte[] grayscaleBytesFromRGBGrayscaler = null;
	private Bitmap grayscaleOneByteBitmap = null;

	public ConvertibleImage(
		byte[] nv21Bytes,
		int imageWidth,
		int imageHeight,
		OrientedRect roi,
		ImageConverter converter
	) {
		super(imageWidth, imageHeight, roi);
		this.yuvNV21Original = nv21Bytes;
		this.converter = converter;
	}

	public ConvertibleImage(
		byte[] nv21Bytes,
		int imageWidth,
		int imageHeight,
		ImageConverter converter
	) {
		// The default ROI spans the whole frame from the origin.
		this(nv21Bytes, imageWidth, imageHeight, getFullImageROI(imageWidth, imageHeight), converter);
	}

	private static OrientedRect getFullImageROI(int imageWidth, int imageHeight) {
		return new OrientedRect(0,0,imageWidth,imageHeight);
	}

	public void setRgbGrayscaler(RGBGrayscaler newRgbGrayscaler) {
		this.rgbGrayscaler = newRgbGrayscaler;
		// Both caches derive from the grayscaler, so they are cleared to force a rebuild with the
		// new one.
		grayscaleBytesFromRGBGrayscaler = null;
		grayscaleOneByteBitmap = null;
	}

	public byte[] getYUVBytes() {
		return yuvNV21Original;
	}

	public byte[] getGrayscaleBytes() {
		if (rgbGrayscaler == null) {
			// Returns the whole NV21 array. Only its first width*height luminance bytes are read
			// when building the grayscale bitmap.
			return getYUVBytes();
		} else {
			if (grayscaleBytesFromRGBGrayscaler == null) {
				grayscaleBytesFromRGBGrayscaler = makeGrayscaleBytesFromRGBUsingGrayscaler(rgbGrayscaler, getRGBBytes());
			}
			return grayscaleBytesFromRGBGrayscaler;
		}
	}

	public Bitmap getGrayscaleOneBytePerPixelBitmap() {
		if (grayscaleOneByteBitmap == null) {
			grayscaleOneByteBitmap = makeGrayscaleOneByteBitmapFromGrayscaleBytes(
				getGrayscaleBytes(), getImageWidth(), getImageHeight()
			);
		}
		return grayscaleOneByteBitmap;
	}

	public Bitmap getRGBBitmap() {
		if (rgbBitmap == null) {
			rgbBitmap = converter.nv21ToBitmap(getYUVBytes(), getImageWidth(), getImageHeight());
		}
		return rgbBitmap;
	}

	public int[] getRGBBytes() {
		if (rgbBytes == null) {
			// Packed ARGB ints in row-major order, one per pixel.
			rgbBytes = rgbBitmapToRgbBytes(getRGBBitmap());
		}
		return rgbBytes;
	}

	public static int[] rgbBitmapToRgbBytes(Bitmap bitmap) {
		int[] rgbBytes = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(rgbBytes, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return rgbBytes;
	}

	public static byte[] makeGrayscaleBytesFromRGBUsingGrayscaler(RGBGrayscaler rgbGrayscaler, int[] rgbBytes) {
		return rgbGrayscaler.rgbToGrayscale(rgbBytes);
	}

	public static Bitmap makeGrayscaleOneByteBitmapFromGrayscaleBytes(
		byte[] grayscaleBytes,
		int imageWidth,
		int imageHeight
	) {
		Bitmap grayscaleBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ALPHA_8);
		int[] grayscalePixels = byteArrayToIntArrayOneToOne(grayscaleBytes, imageWidth*imageHeight);
		for (int i = 0; i < grayscalePixels.length; i++) {
			// An ALPHA_8 bitmap keeps only the alpha byte, so place the unsigned gray value there.
			grayscalePixels[i] = (grayscalePixels[i] & 0xff) << 24;
		}
		grayscaleBitmap.setPixels(
			grayscalePixels, 0, imageWidth,
			0, 0, imageWidth, imageHeight);
		return grayscaleBitmap;
	}

	/**
	 * Bitmap code in here! Prepare to (maybe) OOM
	 */
	public static byte[] makeBytesFromBitmap(Bitmap bitmap) {
		int[] rgbPixelBuffer = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(rgbPixelBuffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return intArrayMaskedToByteArrayOneToOne(rgbPixelBuffer);
	}

	public static int[] byteArrayToIntArrayOneToOne(byte[] byteArray, int intArraySize) {
		int[] unsignedIntArray = new int[intArraySize];
		for (int i = 0; i < intArraySize; i++) {
			// A Java byte is signed, so values sign-extend; for example 0xC8 becomes -56. Callers
			// mask with 0xff to recover 200. byteArray must hold at least intArraySize entries.
			unsignedIntArray[i] = byteArray[i];
		}
		return unsignedIntArray;
	}

	public static byte[] intArrayMaskedToByteArrayOneToOne(int[] unsignedIntData) {
		byte[] byteFormatBuffer = new byte[unsignedIntData.length];

		for (int i = 0; i < unsignedIntData.length; i++) {
			// Keeps only the lowest 8 bits, which is the blue channel of an ARGB pixel. For gray
			// pixels that equals the gray level.
			byteFormatBuffer[i] = (byte) (unsignedIntData[i] & 0xff);
		}

		return byteFormatBuffer;
	}
}
