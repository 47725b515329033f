/*
 * Serializes one captured camera frame into an in-memory byte array for analysis, along with a
 * file-name suffix and a send flag. The constructor picks the format through ImageType from the
 * frame metadata. writeImage then dispatches on that type: YUV frames are saved by the pixel
 * source itself, and raw frames are written as a 16-bit grayscale PNG. Both paths first build a
 * string metadata map from the image metrics and the camera2 capture result. The bytes are fixed
 * at construction, and only the send flag changes afterwards.
 */
package com.lorriria.ns.android.internal.scanning.analysis;

import android.hardware.camera2.CaptureResult;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.gssd.ssavp.scanner2.internal.FrameCaptureMetadataImpl;
import com.lorriria.ns.android.internal.scanning.image.Grayscale16PngOutput;
import com.lorriria.ns.android.internal.scanning.image.RGBImageAndYMonochromePixelsSource;
import com.lorriria.ns.android.internal.scanning.image.RawFrameAdapter;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.hints.ImageMetricsRasterHints;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.image.source.RawImageRGBPixelsSource;
import com.lorriria.ns.image.source.YUV420_888_PixelsSource;
import com.lorriria.ns.zip.CompressionUtils;
import com.lorriria.ssavp.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("LineLength")
public class AnalysisImage {

	private boolean toBeSent;

	/**
	 * Holds the type-specific suffix plus the extension. For a YUV frame this is just ".yuv",
	 * since that type adds no special suffix.
	 */
	private final String fileNameSuffixWithExtension;

	private final ImageType imageType;
	/**
	 * Is empty when a camera1 YUV source was skipped with only a warning, because the stream was
	 * never written to.
	 */
	private final byte[] data;

	@SuppressWarnings("boxing")
	public AnalysisImage(RGBImage decodingImage, FrameCaptureMetadata metadata, boolean toBeSent) {
		this.toBeSent = toBeSent;

		imageType = ImageType.determineImageType(decodingImage, metadata);

		fileNameSuffixWithExtension = imageType.makeFileNameSpecialSuffix(decodingImage) + imageType.getExtension();

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] bytes = null;
		try {
			// Runtime exceptions from an incompatible image class or a failed metadata cast are
			// not caught here, so they propagate out of the constructor.
			writeImage(imageType, decodingImage, metadata, os);
			os.flush();
			bytes = os.toByteArray();
			os.close();
		} catch (java.io.IOException e) {
			// An IOException is only printed, so construction still succeeds and data is left
			// null.
			e.printStackTrace();
		}

		data = bytes;

	}

	/**
	 * Checks that the image class matches the chosen type. Both writing paths cast the metadata to
	 * FrameCaptureMetadataImpl, so any other metadata class fails with ClassCastException.
	 */
	private static void writeImage(ImageType imageType, RGBImage decodingImage, FrameCaptureMetadata metadata, OutputStream os) throws IOException {
		switch (imageType) {

		case yuv:
			if (decodingImage instanceof YUV420_888_PixelsSource) {
				AnalysisImage.serializeYuvImage((YUV420_888_PixelsSource) decodingImage, (FrameCaptureMetadataImpl) metadata, os);
			} else if (decodingImage instanceof RGBImageAndYMonochromePixelsSource) {
				// Camera1 sources only produce a warning, so nothing is written and the resulting
				// data is a zero-length array.
				Logger.w(AnalysisImage.class.getSimpleName(), "YUV serialization for image of class " + decodingImage.getClass().getCanonicalName() + " NOT IMPLEMENTED, not saving it (camera1)");
			} else {
				throw new RuntimeException("Incompatible image of class " + decodingImage.getClass().getCanonicalName() + " for image type " + imageType);
			}
			break;

		case raw_png:
			if (decodingImage instanceof RawImageRGBPixelsSource) {
				AnalysisImage.serializeRawAsPngImage((RawImageRGBPixelsSource) decodingImage, (FrameCaptureMetadataImpl) metadata, os);
			} else {
				throw new RuntimeException("Incompatible image of class " + decodingImage.getClass().getCanonicalName() + " for image type " + imageType);
			}
			break;
		// The none and dng types have no serializer and always end here.
		default:
			throw new RuntimeException("Can't serialize image of type " + imageType);
		}
	}

	/**
	 * Writes the raw Bayer samples as a 16-bit grayscale PNG of the image's width and height, with
	 * the raw metadata map embedded. The raw Bayer image must be a RawFrameAdapter, because its
	 * short buffer is taken directly.
	 */
	public static void serializeRawAsPngImage(RawImageRGBPixelsSource imagePixels, FrameCaptureMetadataImpl metadata,
										   OutputStream out) throws IOException {

		CaptureResult captureResultMetadata = metadata.getCaptureResultMetadata();
		Map<String, String> rawMetadata = buildRawMetadata(imagePixels, captureResultMetadata);

		// Reads the tonemap gamma entry of the capture result and passes it to the PNG writer as
		// its fourth argument.
		Float exposureTime = captureResultMetadata.get(CaptureResult.TONEMAP_GAMMA);

		RawFrameAdapter rawFrameAdapter = (RawFrameAdapter)(imagePixels.getRawBayerImage());
		short[] rawPixelData = rawFrameAdapter.getBuffer();

		Grayscale16PngOutput.write(
				imagePixels.getWidth(),
				imagePixels.getHeight(),
				rawPixelData,
				exposureTime,
				rawMetadata,
				out
		);
	}

	/**
	 * Leaves the byte layout to the YUV pixel source, which receives the metrics and
	 * capture-result map to store with the pixels.
	 */
	public static void serializeYuvImage(YUV420_888_PixelsSource imagePixels, FrameCaptureMetadataImpl frameCaptureMetadata,
										   OutputStream out) throws IOException {
		CaptureResult captureResultMetadata = frameCaptureMetadata.getCaptureResultMetadata();
		Map<String, String> yuvMetadata = buildYuvMetadata(imagePixels, captureResultMetadata);

		imagePixels.save(out, yuvMetadata);
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Compresses the stored bytes again on every call. On an IOException it prints the trace and
	 * returns an empty array instead of throwing.
	 */
	public byte[] getDataZipped() {
		try {
			return CompressionUtils.compress(data);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new byte[0];
	}

	public String getFileNameSuffixWithExtension() {
		return fileNameSuffixWithExtension;
	}

	public String getTypeName() {
		return imageType.getTypeName();
	}

	public boolean isToBeSent() {
		return this.toBeSent;
	}

	public void setToBeSent(boolean b) {
		this.toBeSent = b;
	}

	private static Map<String, String> buildYuvMetadata(YUV420_888_PixelsSource yuvImage, CaptureResult captureResultMetadata) {
		HashMap<String, String> metadata = new HashMap<>();
		ImageMetricsContainer imageMetricsContainer = yuvImage.getImageMetrics();
		addImageMetrics(metadata, imageMetricsContainer);
		addCaptureResultMetrics(captureResultMetadata, metadata);
		return metadata;
	}

	/**
	 * Starts from the same metric and capture-result entries as the YUV map. It then adds the
	 * Bayer pattern name, the white level and the four per-channel black levels as decimal
	 * strings.
	 */
	private static Map<String, String> buildRawMetadata(RawBasedImage rawImageRgbPixelsSource, CaptureResult captureResultMetadata) {
		HashMap<String, String> metadata = new HashMap<>();
		ImageMetricsContainer imageMetricsContainer = rawImageRgbPixelsSource.getImageMetrics();
		addImageMetrics(metadata, imageMetricsContainer);
		addCaptureResultMetrics(captureResultMetadata, metadata);

		metadata.put("BAYER_PATTERN", rawImageRgbPixelsSource.getRawBayerImage().getBayerPattern().name());
		metadata.put("WHITE_LEVEL", Integer.toString(rawImageRgbPixelsSource.getRawBayerImage().getWhiteLevel()));
		metadata.put("RED_BLACK_LEVEL", Integer.toString(rawImageRgbPixelsSource.getRawBayerImage().getRedBlackLevel()));
		metadata.put("GREEN_1_BLACK_LEVEL", Integer.toString(rawImageRgbPixelsSource.getRawBayerImage().getGreen1BlackLevel()));
		metadata.put("GREEN_2_BLACK_LEVEL", Integer.toString(rawImageRgbPixelsSource.getRawBayerImage().getGreen2BlackLevel()));
		metadata.put("BLUE_BLACK_LEVEL", Integer.toString(rawImageRgbPixelsSource.getRawBayerImage().getBlueBlackLevel()));

		return metadata;
	}

	/**
	 * Adds each metric only when the container holds it, so an absent metric leaves no key rather
	 * than a null value.
	 */
	private static void addImageMetrics(HashMap<String, String> metadata, ImageMetricsContainer imageMetricsContainer) {
		IntRectangle roi = imageMetricsContainer.getImageMetric(ImageMetricsAreaHints.SYMBOL_ROI);
		if (roi != null) {
			metadata.put("SYMBOL_ROI", roi.toCompactString());
		}

		Float dm = imageMetricsContainer.getImageMetric(ImageMetricsRasterHints.IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER);
		if (dm != null) {
			metadata.put("IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER", dm.toString());
		}
	}

	/**
	 * Copies exposure time, focal length, aperture and sensitivity as strings, skipping any value
	 * the capture result does not report.
	 */
	private static void addCaptureResultMetrics(CaptureResult captureResultMetadata, HashMap<String, String> metadata) {
		Long captureTime = captureResultMetadata.get(CaptureResult.SENSOR_EXPOSURE_TIME);
		if (captureTime != null) {
			metadata.put("SENSOR_EXPOSURE_TIME", Long.toString(captureTime));
		}

		Float LENS_FOCAL_LENGTH = captureResultMetadata.get(CaptureResult.LENS_FOCAL_LENGTH);
		if (LENS_FOCAL_LENGTH != null) {
			metadata.put("LENS_FOCAL_LENGTH", Float.toString(LENS_FOCAL_LENGTH));
		}

		Float LENS_APERTURE = captureResultMetadata.get(CaptureResult.LENS_APERTURE);
		if (LENS_APERTURE != null) {
			metadata.put("LENS_APERTURE", Float.toString(LENS_APERTURE));
		}

		Integer iso = captureResultMetadata.get(CaptureResult.SENSOR_SENSITIVITY);
		if (iso != null) {
			metadata.put("SENSOR_SENSITIVITY", Integer.toString(iso));
		}
	}

}
