/*
 * Decodes one QR code from a monochrome image. The image is first cropped to a symbol region of
 * interest, and the crop goes through a chain built once per singleton: a ScalingMonochromeDecoder
 * around a MultiMonochromeDecoder2D of four CroppingMonochromeDecoder instances, each wrapping the
 * same BlurringMonochromeDecoder. Coordinates in the chain's report are then mapped back to the
 * uncropped image. At the core, ZXing binarizes, detects and decodes the image, and the report is
 * filled with corner points, the corrected error count, the sampled module matrix, size, module
 * size, sampling coordinates and a QRCode2D.
 */
package com.lorriria.ns.symbology.qr;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;
import com.lorriria.gs.gems.codec.qr.LabelQrDecoder;
import com.lorriria.ns.decoding.BlurringMonochromeDecoder;
import com.lorriria.ns.decoding.CroppingMonochromeDecoder;
import com.lorriria.ns.decoding.DecodingImageTools;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.decoding.MultiMonochromeDecoder2D;
import com.lorriria.ns.decoding.ScalingMonochromeDecoder;
import com.lorriria.ns.geometry.FloatPoint;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.filter.cropper.MonochromeCropper;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.image.source.BinaryPixelsSource;

import java.util.Arrays;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The legacy QR decoder: the scaling, cropping and blurring chain of the Data Matrix one around a
 * QR monochrome decoder.
 */
public enum QRRobustMonochromeDecoder implements MonochromeDecoder2D {
	INSTANCE;

	private static final Logger LOGGER = LoggerFactory.getLogger(QRRobustMonochromeDecoder.class.getName());

	private final MonochromeDecoder2D robustDecoder;

	private QRRobustMonochromeDecoder() {
		BlurringMonochromeDecoder blurringDecoder = new BlurringMonochromeDecoder(QrMonochromeDecoder.INSTANCE, 0, 3);
		// The four cropping decoders differ only in their second argument and all share one
		// blurring decoder instance.
		robustDecoder = new ScalingMonochromeDecoder(new MultiMonochromeDecoder2D(Arrays.<MonochromeDecoder2D>asList(
				new CroppingMonochromeDecoder(blurringDecoder, 30),
				new CroppingMonochromeDecoder(blurringDecoder, 50),
				new CroppingMonochromeDecoder(blurringDecoder, 70),
				new CroppingMonochromeDecoder(blurringDecoder, 100))), 500);
	}

	@Override
	public DecodingReport decode(MonochromeImage image) {
		// The cropper serves as both the crop and the image passed down, so the report's points
		// are relative to the cropped area until the adjustment below.
		MonochromeCropper cropper = MonochromeCropper.getInstanceByPixels(DecodingImageTools.getSymbolRoi(image)).setSource(image);
		DecodingReport report = robustDecoder.decode(cropper);
		DecodingImageTools.adjustDecodingReportMadeOnCroppedImage(report, cropper);
		return report;
	}

	@Override
	public void setDecodingProgressListener(DecodingProgressiveListener listener) {
		// Only the outer chain receives the listener, and the inner QR decoder just logs a
		// warning.
		robustDecoder.setDecodingProgressListener(listener);
	}

	/**
	 * Detects and decodes one QR code; the report, or null when nothing is found or any step fails.
	 */
	private enum QrMonochromeDecoder implements MonochromeDecoder2D {
		INSTANCE;

		@Override
		public DecodingReport decode(MonochromeImage image) {
			try {
				BitMatrix binarized = new HybridBinarizer(
						new SimpleLuminanceSource(image.getWidth(), image.getHeight(), image.getPixels())).getBlackMatrix();
				DetectorResult detected = new Detector(binarized).detect(
						Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
				BitMatrix bits = detected.getBits();
				// QR symbols are square, so the height is the module count per side.
				int dimension = bits.getHeight();
				// Read before decoding, which unmasks the matrix in place.
				BinaryPixelsSource readMatrix = ZXUtils.bitMatrixToBinaryPixelsSource(bits);
				// The format information has to be read before decode unmasks the bits. Bits 3 and
				// 4 give the error correction level and bits 0 to 2 the mask, so 0b01011 gives
				// level bits 1 and mask 3.
				int formatInfos = QrInfosReader.readFormatInfos(bits);
				DecoderResult decoded = new Decoder().decode(bits);

				DecodingReport report = new DecodingReport();
				report.setDecoderName(getClass().getSimpleName());
				ResultPoint[] points = detected.getPoints();
				FloatPoint[] resultPoints = new FloatPoint[points.length];
				for (int i = 0; i < points.length; i++) {
					resultPoints[i] = new FloatPoint(points[i].getX(), points[i].getY());
				}
				report.setResultPoints(resultPoints);
				// The corrected error count can be null, and the report then records 0.
				report.setErrors(decoded.getErrorsCorrected() == null ? 0 : decoded.getErrorsCorrected());
				report.setReadMatrix(readMatrix);
				report.setDecodedSize(dimension, dimension);
				// ZXing's detector returns the bottom-left, top-left and top-right finder pattern
				// centres first. These centres lie 3.5 modules in from the edges, so points 1 and
				// 2 are dimension - 7 modules apart. For example, a 21-module symbol whose centres
				// are 70 pixels apart has a module size of 5 pixels.
				report.setModuleSize(ResultPoint.distance(points[1], points[2]) / (dimension - 7));
				report.setLinearSamplingCoordinates(LabelQrDecoder.getSamplingCoordinates(points, dimension));
				report.setCode(new QRCode2D(
						QrSymbology.INSTANCE.getVersionForSize(dimension, (formatInfos >>> 3) & 0x03, formatInfos & 0x07),
						decoded.getText(), decoded.getRawBytes()));
				return report;
			} catch (Exception e) {
				LOGGER.debug("QR decoding failed: " + e);
				return null;
			}
		}

		@Override
		public void setDecodingProgressListener(DecodingProgressiveListener listener) {
			// No listener is stored.
			LOGGER.warn("setDecodingProgressListener not implemented for this (" + getClass().getSimpleName() + ") decoder, only for QuarkDecoder2DForRGBImage so far");
		}
	}
}
