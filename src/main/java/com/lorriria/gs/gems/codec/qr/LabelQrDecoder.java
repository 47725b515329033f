package com.lorriria.gs.gems.codec.qr;

import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Collections;
import java.util.Vector;

/**
 * Qr code decoder for labels: finds the finder patterns in the region, samples the modules and
 * decodes them, for symbols whose module size lies between the minimal and maximal raster.
 */
public class LabelQrDecoder extends QrDecoder
{
	private final boolean qcMode;

	public LabelQrDecoder(QrDecoderParams params, boolean qcMode)
	{
		super(params);
		this.qcMode = qcMode;
	}

	public boolean getQcMode()
	{
		return qcMode;
	}

	/**
	 * Decodes in the part of the region inside the image; r is in source image coordinates.
	 */
	@Override
	public QrDecoderResult doDecoding(SourceImage image, IRect r)
	{
		QrDecoderResult result = new QrDecoderResult(image);
		int subSampling = image.getSubSampling();
		// Corners are divided by the subsampling and clipped to the image: with subsampling 2, x
		// from 10 to 99 gives left 5 and width 45.
		int left = Math.max(0, r.getFirstX() / subSampling);
		int top = Math.max(0, r.getFirstY() / subSampling);
		int width = Math.min(image.getLogicWidth(), (r.getLastX() + 1) / subSampling) - left;
		int height = Math.min(image.getLogicHeight(), (r.getLastY() + 1) / subSampling) - top;
		// A region wholly outside the image gives a result holding only the diagnostic.
		if (width <= 0 || height <= 0) {
			result.setDiagnostic("EMPTY REGION");
			return result;
		}
		// Raw images have more than 8 bits: their levels are scaled down to bytes.
		int[] levels = new int[width * height];
		// Starting at 255 leaves 8-bit images unscaled; with a 12-bit maximum of 4095, that level
		// maps to 255.
		int maxLevel = 255;
		for (int i = 0; i < levels.length; i++) {
			levels[i] = image.getXYMonochromePixel(left + i % width, top + i / width);
			maxLevel = Math.max(maxLevel, levels[i]);
		}
		byte[] pixels = new byte[width * height];
		for (int i = 0; i < levels.length; i++) {
			pixels[i] = (byte) (levels[i] * 255 / maxLevel);
		}
		try {
			BitMatrix binarized = new GlobalHistogramBinarizer(
					new PlanarYUVLuminanceSource(pixels, width, height, 0, 0, width, height, false)).getBlackMatrix();
			DetectorResult detected = new Detector(binarized).detect(
					Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
			BitMatrix bits = detected.getBits();
			int dimension = bits.getHeight();
			ResultPoint[] points = detected.getPoints();
			// The top-left and top-right finder centres are dimension - 7 modules apart. The size
			// is taken to source pixels to compare with the raster range: 21 modules, 140 pixels
			// apart, at subsampling 2 gives 20.
			float moduleSize = ResultPoint.distance(points[1], points[2]) / (dimension - 7) * subSampling;
			if (moduleSize < params.getMinRaster() || moduleSize > params.getMaxRaster()) {
				result.setDiagnostic("MODULE SIZE " + moduleSize + " OUT OF RASTER RANGE");
				return result;
			}
			// These are in region pixels; adding left and top puts them in the image's logical
			// coordinates.
			float[] samplingCoordinates = getSamplingCoordinates(points, dimension);
			for (int i = 0; i < samplingCoordinates.length; i += 2) {
				samplingCoordinates[i] += left;
				samplingCoordinates[i + 1] += top;
			}
			// Row-major copy with x = i % dimension, holding the bits as sampled, before the
			// decoder changes them.
			boolean[] logicalReadMatrix = new boolean[dimension * dimension];
			for (int i = 0; i < logicalReadMatrix.length; i++) {
				logicalReadMatrix[i] = bits.get(i % dimension, i / dimension);
			}
			result.setCodeSize(dimension, dimension);
			// Kept as read: the decoder below unmasks the matrix in place.
			result.setBitMatrix(bits);
			result.setLogicalReadMatrix(logicalReadMatrix);
			result.setSamplingCoordinates(samplingCoordinates, image);

			// decode throws when the symbol can't be read; the catch turns that into the
			// diagnostic and keeps everything set above.
			DecoderResult decoded = new Decoder().decode(bits);
			Vector<FPoint> locators = new Vector<FPoint>();
			for (ResultPoint point : points) {
				// Detector points are in region pixels: they are shifted to logical coordinates,
				// then mapped to source coordinates.
				locators.add(image.toSrcCoordinate(new FPoint(point.getX() + left, point.getY() + top)));
			}
			result.setLocators(locators);
			result.setCodeContentBytes(decoded.getRawBytes());
			result.setCodeContentText(decoded.getText());
			result.setDiagnostic("OK");
		} catch (Exception e) {
			// The diagnostic is the exception's class name, such as NotFoundException when the
			// detector finds no finder patterns.
			result.setDiagnostic(e.getClass().getSimpleName());
		}
		return result;
	}

	/**
	 * Image positions of the centres of all modules, row by row, from the points of the QR detector
	 * (finder pattern centres bottom-left, top-left, top-right, then the alignment pattern if
	 * found). Finder centres are at module 3 from the edges, the alignment pattern at module 6
	 * from the bottom-right edges; without it, the bottom-right finder position stands in.
	 *
	 * @return interleaved x,y coordinates
	 */
	public static float[] getSamplingCoordinates(ResultPoint[] points, int dimension)
	{
		ResultPoint bottomLeft = points[0];
		ResultPoint topLeft = points[1];
		ResultPoint topRight = points[2];
		// Module coordinate of the far finder centres; module i sits at coordinate i, so a
		// 21-module symbol gives 17.
		float last = dimension - 4f;
		// The alignment pattern sits 3 modules further in than a fourth finder would.
		float bottomRightModule = points.length > 3 ? last - 3 : last;
		// Without an alignment pattern, the fourth corner completes the parallelogram: topRight +
		// bottomLeft - topLeft.
		float bottomRightX = points.length > 3 ? points[3].getX() : topRight.getX() - topLeft.getX() + bottomLeft.getX();
		float bottomRightY = points.length > 3 ? points[3].getY() : topRight.getY() - topLeft.getY() + bottomLeft.getY();
		PerspectiveTransform transform = PerspectiveTransform.quadrilateralToQuadrilateral(
				3f, 3f, last, 3f, bottomRightModule, bottomRightModule, 3f, last,
				topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(),
				bottomRightX, bottomRightY, bottomLeft.getX(), bottomLeft.getY());
		float[] coordinates = new float[dimension * dimension * 2];
		// Module grid row by row, transformed in place to image positions.
		for (int i = 0; i < dimension * dimension; i++) {
			coordinates[i * 2] = i % dimension;
			coordinates[i * 2 + 1] = i / dimension;
		}
		transform.transformPoints(coordinates);
		return coordinates;
	}
}
