/*
 * Reads pixels from the three wrapped plane buffers by absolute index, so per-pixel reads copy
 * nothing and leave the buffers' positions unchanged. The packed luma array and the packed RGB
 * array are each built in full on their first request, under the object's lock, and later calls
 * return that same cached array. asInt18SourceImage samples through getRGB into a
 * 6-bit-per-channel image, while save writes the geometry, the metadata and the raw planes to a
 * stream.
 */
package com.lorriria.ns.image.source;

import com.lorriria.common.math.Maths;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.ns.image.RGBImage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * RGB image over the three planes of a YUV_420_888 camera image (chroma subsampled 2x2). Colours come from the
 * full-range BT.601 conversion that camera JPEGs use.
 */
public class YUV420_888_PixelsSource extends PixelsSource implements RGBImage {

	/**
	 * Bytes from the start of one Y row to the next; it can exceed width, and getYs drops the
	 * padding.
	 */
	private final int yRowStride;
	private final int uvRowStride;
	/**
	 * Byte step between neighbouring chroma samples in a row, e.g. 1 for separate planes and 2 for
	 * interleaved ones.
	 */
	private final int uvPixelStride;
	private final ByteBuffer yBuffer;
	private final ByteBuffer uBuffer;
	private final ByteBuffer vBuffer;
	/**
	 * Caches filled by the synchronized getters; null until first use.
	 */
	private byte[] ys;
	private int[] rgbValues;

	public YUV420_888_PixelsSource(int width, int height, int yRowStride, int uvRowStride, int uvPixelStride,
			ByteBuffer y, ByteBuffer u, ByteBuffer v) {
		super(width, height);
		this.yRowStride = yRowStride;
		this.uvRowStride = uvRowStride;
		this.uvPixelStride = uvPixelStride;
		this.yBuffer = y;
		this.uBuffer = u;
		this.vBuffer = v;
	}

	public int getY(int x, int y) {
		// & 0xFF turns the signed byte into 0..255.
		return yBuffer.get(y * yRowStride + x) & 0xFF;
	}

	private int getU(int x, int y) {
		// Halving both coordinates maps each 2x2 pixel block to one chroma sample; e.g. pixel (5,
		// 3) reads chroma row 1, sample 2.
		return uBuffer.get((y >> 1) * uvRowStride + (x >> 1) * uvPixelStride) & 0xFF;
	}

	private int getV(int x, int y) {
		return vBuffer.get((y >> 1) * uvRowStride + (x >> 1) * uvPixelStride) & 0xFF;
	}

	/**
	 * @return the luma plane as width x height bytes, row stride removed
	 */
	public synchronized byte[] getYs() {
		if (ys == null) {
			final byte[] plane = new byte[checkedImageSize(width, height)];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Reads the plane row by row, skipping the padding past width in each row.
					plane[y * width + x] = yBuffer.get(y * yRowStride + x);
				}
			}
			ys = plane;
		}
		return ys;
	}

	@Override
	public int getRGB(int x, int y) {
		final int luma = getY(x, y);
		// Chroma is centred on 128, so both differences fall in -128..127.
		final int cb = getU(x, y) - 128;
		final int cr = getV(x, y) - 128;
		// E.g. luma 100, cb 0, cr 50 gives r = round(170.1) = 170, g = round(64.29) = 64 and b =
		// 100.
		final int r = Maths.constrained(Math.round(luma + 1.402f * cr), 0, 255);
		final int g = Maths.constrained(Math.round(luma - 0.344136f * cb - 0.714136f * cr), 0, 255);
		final int b = Maths.constrained(Math.round(luma + 1.772f * cb), 0, 255);
		// Packed as 0x00RRGGBB, with the top byte left 0.
		return (r << 16) | (g << 8) | b;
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
	public synchronized int[] getValues() {
		// Every pixel is converted once; all later callers receive the same array.
		if (rgbValues == null) {
			final int[] values = new int[checkedImageSize(width, height)];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					values[y * width + x] = getRGB(x, y);
				}
			}
			rgbValues = values;
		}
		return rgbValues;
	}

	/**
	 * Crops and subsamples to an INT_RGB_3X6 image: blue in bits 0-5, green in 6-11, red in 12-17.
	 */
	public SourceImage asInt18SourceImage(int x0, int y0, int w, int h, int subsampling) {
		// Integer division drops a trailing part shorter than one step; e.g. w 101 with
		// subsampling 4 gives 25 columns, read at x0, x0 + 4, ..., x0 + 96.
		final int logicWidth = w / subsampling;
		final int logicHeight = h / subsampling;
		final int[] intValues = new int[logicWidth * logicHeight];
		for (int y = 0; y < logicHeight; y++) {
			for (int x = 0; x < logicWidth; x++) {
				final int rgb = getRGB(x0 + x * subsampling, y0 + y * subsampling);
				final int r = (rgb >> 16) & 0xff;
				final int g = (rgb >> 8) & 0xff;
				final int b = rgb & 0xff;
				// Shifting each channel right by 2 keeps its top 6 bits; e.g. r 255, g 128, b 3
				// gives 63 << 12 | 32 << 6 | 0.
				intValues[y * logicWidth + x] = (b >> 2) | ((g >> 2) << 6) | ((r >> 2) << 12);
			}
		}
		return SourceImage.newImage(ImageType.INT_RGB_3X6, new IDimension(logicWidth, logicHeight), intValues, 20.f);
	}

	/**
	 * Writes width, height, strides, the metadata as UTF key/value pairs, then the Y, U and V planes, each preceded
	 * by its length.
	 */
	public void save(OutputStream out, Map<String, String> metadata) throws IOException {
		final DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(width);
		dos.writeInt(height);
		dos.writeInt(yRowStride);
		dos.writeInt(uvRowStride);
		dos.writeInt(uvPixelStride);
		dos.writeInt(metadata.size());
		for (Map.Entry<String, String> entry : metadata.entrySet()) {
			dos.writeUTF(entry.getKey());
			// String.valueOf writes a null value as the text null, where writeUTF would throw on
			// null.
			dos.writeUTF(String.valueOf(entry.getValue()));
		}
		for (ByteBuffer plane : new ByteBuffer[] { yBuffer, uBuffer, vBuffer }) {
			// duplicate shares the content but has its own position and limit, so rewinding it
			// leaves the plane buffer untouched; bytes from 0 up to the limit are written.
			final ByteBuffer copy = plane.duplicate();
			copy.rewind();
			final byte[] bytes = new byte[copy.remaining()];
			copy.get(bytes);
			dos.writeInt(bytes.length);
			dos.write(bytes);
		}
		// Flushes without closing, so the stream stays open for the caller.
		dos.flush();
	}
}
