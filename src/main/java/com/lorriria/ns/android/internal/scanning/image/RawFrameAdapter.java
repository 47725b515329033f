/*
 * Copies a rectangular region of the first plane of a RAW_SENSOR camera image into its own short
 * array, one 16-bit sample per pixel, and exposes it through the RawBayerImage interface. All
 * copying happens in the constructor, and afterwards the adapter keeps no reference to the Image,
 * only to the camera characteristics. Black and white levels are read from those characteristics
 * on each call. The per-colour getters return the raw sample only where the Bayer pattern places
 * that colour at the given coordinate.
 */
package com.lorriria.ns.android.internal.scanning.image;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.BlackLevelPattern;
import android.media.Image;

import com.lorriria.gssd.ssavp.scanner.common.RawImageBayerFilterArrangement;
import com.lorriria.gssd.ssavp.scanner2.internal.FrameCaptureMetadataImpl;
import com.lorriria.gssd.ssavp.scanner2.internal.ImageToFrameAdapter;
import com.lorriria.ns.geometry.IntPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.BayerPattern;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.PhotographicImage;
import com.lorriria.ns.image.RGBColor;
import com.lorriria.ns.image.RawBayerImage;
import com.lorriria.ssavp.logger.Logger;

import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

/** Adapter allowing to see a region of an {@link android.media.Image} having RAW_SENSOR format as a {@link RawBayerImage}.
 * Warning: This implementation does not implement the specification of {@link RawBayerImage}, therefore only the following methods might return a true value: <ul>
 * <li><code>{@link RawBayerImage#isInside(int, int)}</code></li>
 * <li>{@link RawBayerImage#asOriginalShortArray()}</li>
 * <li>{@link RawBayerImage#getRedBlackLevel()}</li>
 * <li>{@link RawBayerImage#getGreen1BlackLevel()}</li>
 * <li>{@link RawBayerImage#getBlueBlackLevel()}</li>
 * <li>{@link RawBayerImage#getGreen2BlackLevel()}</li>
 * <li>{@link RawBayerImage#getWhiteLevel()}</li>
 * <li>{@link RawBayerImage#getWidth()}</li>
 * <li>{@link RawBayerImage#getHeight()}</li>
 * <li>{@link RawBayerImage#getBayerPattern()}</li>
 * </ul> */
public class RawFrameAdapter implements RawBayerImage {

	private static final String TAG = RawFrameAdapter.class.getSimpleName();

	private final int width;

	private final int height;

	/** Number of bytes */
	private final int pixelStride;

	private final BayerPattern bayerPattern;

	/** Should contain width x height elements */
	private final short[] buffer;

	private final CameraCharacteristics cameraCharacteristics;

	/**
	 * Created on first request by getMetadata and reused after that.
	 */
	private Map<PhotographicImage.Metadata, String> metadata;

	private ImageMetricsContainer imageMetrics;

	RawFrameAdapter(final ImageToFrameAdapter imageToFrameAdapter, final IntRectangle region) {
		// The copy below reads the plane as 16-bit shorts, which only fits RAW_SENSOR data, so any
		// other format is rejected before anything is read.
		if (imageToFrameAdapter.getImage().getFormat() != ImageFormat.RAW_SENSOR) {
			throw new IllegalArgumentException("RAW_SENSOR image expected but got " +
					"image format " + imageToFrameAdapter.getImage().getFormat());
		}

		width = region.getWidth();
		height = region.getHeight();
		// Only RGGB, GRBG, GBRG and BGGR map to a real pattern; any other arrangement becomes
		// NOT_APPLICABLE.
		bayerPattern = toBayerPattern(imageToFrameAdapter.getRawImageBayerFiltersArrangement());
		cameraCharacteristics =
				imageToFrameAdapter.getFrameCaptureMetadata().getCameraCharacteristics();

		Image img = imageToFrameAdapter.getImage();

		final int rowStride = img.getPlanes()[0].getRowStride();
		this.pixelStride = img.getPlanes()[0].getPixelStride();

		final long t = System.currentTimeMillis();

		ShortBuffer buf = img.getPlanes()[0].getBuffer().asShortBuffer();
		this.buffer = new short[width * height];

		int ofs = 0;
		// The row stride is given in bytes, so dividing by the pixel stride gives the row length
		// in shorts, e.g. 8000 bytes / 2 = 4000 shorts.
		final int _rowStride = rowStride / pixelStride;

		for (int y = 0; y < height; y++) {
			// Start of row y of the region in the source, counted in shorts: with a 4000-short
			// stride and a region origin of (10, 5), row 0 starts at 5 * 4000 + 10 = 20010.
			final int pos = (region.getY() + y) * _rowStride + region.getX();
			buf.position(pos);

			// Copies exactly width samples, which skips the source row padding, and appends them
			// so the rows end up packed back to back.
			buf.get(buffer, ofs, width);
			ofs += width;
		}

		Logger.v(TAG, "copy buffer in " + (System.currentTimeMillis() - t));
	}

	private static BayerPattern toBayerPattern(RawImageBayerFilterArrangement arrangement) {
		switch (arrangement) {
			case RGGB:
				return BayerPattern.RGGB;
			case GRBG:
				return BayerPattern.GRBG;
			case GBRG:
				return BayerPattern.GBRG;
			case BGGR:
				return BayerPattern.BGGR;
			default:
				return BayerPattern.NOT_APPLICABLE;
		}
	}

	@Override
	public boolean isMadeOf2x2UniformBlocs() {
		return false;
	}

	@Override
	public boolean isInside(int x, int y) {
		// Coordinates are relative to the copied region, not to the full sensor image.
		return x >= 0 && y >= 0 && x < width && y < height;
	}

	@Override
	public short[] asOriginalShortArray() {
		return getBuffer();
	}

	@Override
	public int getRedBlackLevel() {
		// The offset is the red cell's position in the 2x2 pattern, and it selects one of the four
		// per-cell sensor black levels.
		return getBlackLevelOffset(getBayerPattern().getRedOffset());
	}

	@Override
	public int getGreen1BlackLevel() {
		return getBlackLevelOffset(getBayerPattern().getGreen1Offset());
	}

	@Override
	public int getBlueBlackLevel() {
		return getBlackLevelOffset(getBayerPattern().getBlueOffset());
	}

	@Override
	public int getGreen2BlackLevel() {
		return getBlackLevelOffset(getBayerPattern().getGreen2Offset());
	}

	private int getBlackLevelOffset(IntPoint offset) {
		BlackLevelPattern blackLevelPattern = cameraCharacteristics.get(CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN);

		// Returns 0 when the device reports no black level pattern.
		if (blackLevelPattern != null)
			return blackLevelPattern.getOffsetForIndex(offset.getX(), offset.getY());

		return 0;
	}

	@Override
	public int getWhiteLevel() {
		Integer whiteLevel = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);

		// Returns 0 when the device reports no white level.
		return whiteLevel == null ? 0 : whiteLevel;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public BayerPattern getBayerPattern() {
		return bayerPattern;
	}

	@Override
	public int getRed(int x, int y) {
		// There is no interpolation here: any colour other than the one the pattern places at (x,
		// y) reads as 0.
		if (bayerPattern.getColor(x, y) == RGBColor.RED) {
			return getPixelValue(x, y);
		}
		return 0;
	}

	@Override
	public int getGreen(int x, int y) {
		if (bayerPattern.getColor(x, y) == RGBColor.GREEN) {
			return getPixelValue(x, y);
		}
		return 0;
	}

	@Override
	public int getBlue(int x, int y) {
		if (bayerPattern.getColor(x, y) == RGBColor.BLUE) {
			return getPixelValue(x, y);
		}
		return 0;
	}

	@Override
	public ImageMetricsContainer getImageMetrics() {
		// Created on first request, and the same instance is returned afterwards, so metrics that
		// callers store stay with this image.
		if(imageMetrics == null){
			imageMetrics = new ImageMetricsContainer();
		}
		return imageMetrics;
	}

	@Override
	public Map<PhotographicImage.Metadata, String> getMetadata() {
		if(metadata == null){
			metadata = new HashMap<>();
		}

		return metadata;
	}

	private int getPixelValue(int x, int y) {
		// Works in bytes and then halves the result: with pixelStride 2 and width 4, pixel (1, 2)
		// gives 2 * 8 + 1 * 2 = 18 bytes, which is index 9, the same as 2 * 4 + 1.
		int lineLength = width * 2;
		int pos = y * lineLength + x * pixelStride;
		// The mask reads the 16-bit sample as unsigned, so values above 32767 do not come out
		// negative.
		int v = buffer[pos / 2] & 0xFFFF;
		return v;
	}

	/**
	 * Returns the internal array itself, so writes through it change what every getter returns.
	 */
	public short[] getBuffer() {
		return buffer;
	}
}
