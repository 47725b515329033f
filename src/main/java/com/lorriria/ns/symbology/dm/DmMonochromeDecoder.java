package com.lorriria.ns.symbology.dm;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Dimension;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.detector.Detector;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.geometry.FloatPoint;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.log.ImagesLogger;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.symbology.qr.SimpleLuminanceSource;
import com.lorriria.ns.symbology.qr.ZXUtils;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton decoder that returns a report for a found Data Matrix symbol, or null when nothing is
 * found or any step fails.
 */
public enum DmMonochromeDecoder implements MonochromeDecoder2D
{
	INSTANCE;

	private static final Logger LOGGER = LoggerFactory.getLogger(DmMonochromeDecoder.class.getName());

	/**
	 * Shared across calls; it holds only the Galois field used for Data Matrix correction.
	 */
	private static final ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(GenericGF.DATA_MATRIX_FIELD_256);

	@Override
	public DecodingReport decode(MonochromeImage image)
	{
		try
		{
			LOGGER.debug("Decoding - Detect DM Symbology");
			ImagesLogger.logImage("dm decode", image);
			SimpleLuminanceSource imageSource = new SimpleLuminanceSource(image.getWidth(), image.getHeight(), image.getPixels());
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(imageSource));

			// Decoding hints: try harder, Data Matrix only.
			Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
			Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
			hints.put(DecodeHintType.TRY_HARDER, new Boolean(true));
			formats.addElement(BarcodeFormat.DATA_MATRIX);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

			// Try to decode the image.
			Result result = decode(bitmap, hints);
			if (result == null)
			{
				return null;
			}

			// Prepare a decoding report.
			DecodingReport report = new DecodingReport();

			report.setDecoderName(getClass().getSimpleName());

			ResultPoint[] resultPoints = result.getResultPoints();
			FloatPoint[] floatPoints = new FloatPoint[resultPoints.length];
			for (int i = 0; i < floatPoints.length; i++)
			{
				floatPoints[i] = new FloatPoint(resultPoints[i].getX(), resultPoints[i].getY());
			}
			report.setResultPoints(floatPoints);

			Integer version = getDMVersion(result);
			DMCode2D dmCode2D = new DMCode2D(version != null ? version.toString() : "", result.getText(), result.getRawBytes());

			// Metadata key 1 holds the corrected-error count and key 0 the sampled bit matrix,
			// matching what the private decode stores.
			Hashtable<Integer, Object> resultMetadata = (Hashtable<Integer, Object>) result.getResultMetadata().get(ResultMetadataType.OTHER);

			// Copy data in report.
			report.setErrors((Integer) resultMetadata.get(1));
			report.setReadMatrix(ZXUtils.bitMatrixToBinaryPixelsSource((BitMatrix) resultMetadata.get(0)));

			Dimension dimension = DmGridSampler.getDimension(bitmap.getBlackMatrix(), resultPoints);
			report.setDecodedSize(dimension.getWidth(), dimension.getHeight());
			report.setModuleSize(DmGridSampler.getModuleSize(bitmap.getBlackMatrix(), resultPoints, dimension));
			float[] samplingCoordinates = DmGridSampler.getSamplingCoordinates(bitmap.getBlackMatrix(), resultPoints, dimension);
			// A null here drops the whole report even though the text was already decoded.
			if (samplingCoordinates == null)
			{
				return null;
			}
			report.setLinearSamplingCoordinates(samplingCoordinates);
			report.setCode(dmCode2D);

			return report;
		}
		catch (Exception e)
		{
			LOGGER.warn("DM Decoding Failed", e);
		}

		return null;
	}

	private Integer getDMVersion(Result result)
	{
		if (result == null)
		{
			return null;
		}
		Object resultMetadata = result.getResultMetadata().get(ResultMetadataType.OTHER);
		if (resultMetadata instanceof Hashtable)
		{
			Object o = ((Hashtable<Integer, Object>) resultMetadata).get(2);
			// Key 2 holds the version set by the private decode; any other value yields no
			// version, and the code then gets an empty version string.
			if (o != null && o instanceof DmVersion)
			{
				return ((DmVersion) o).getVersionNumber();
			}
		}
		return null;
	}

	/**
	 * Locates and decodes a Data Matrix code in an image.
	 *
	 * @return the decoding result, with the corrected error count, the sampled bits and the version in its metadata
	 * @throws NotFoundException if a Data Matrix code cannot be found
	 * @throws FormatException   if a Data Matrix code cannot be decoded
	 */
	private Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws FormatException, ChecksumException, NotFoundException
	{

		DecoderResult decoderResult;
		Detector detector = new Detector(image.getBlackMatrix());
		DetectorResult detectorResult = detector.detect();

		BitMatrix bits = detectorResult.getBits();
		BitMatrixParser parser = new BitMatrixParser(bits);
		DmVersion dmVersion = parser.getVersion();

		// Read codewords
		byte[] codewords = parser.readCodewords();
		// Separate into data blocks
		DataBlock[] dataBlocks = DataBlock.getDataBlocks(codewords, dmVersion);

		// Count total number of data bytes
		int totalBytes = 0;
		for (DataBlock db : dataBlocks)
		{
			totalBytes += db.getNumDataCodewords();
		}
		byte[] resultBytes = new byte[totalBytes];

		// Error-correct and copy data blocks together into a stream of bytes
		int dataBlocksCount = dataBlocks.length;
		int errorCount = 0;
		for (int j = 0; j < dataBlocksCount; j++)
		{
			DataBlock dataBlock = dataBlocks[j];
			byte[] codewordBytes = dataBlock.getCodewords();
			// The copy is corrected so that comparing it with the original counts the changed
			// codewords.
			byte[] correctedBytes = codewordBytes.clone();
			int numDataCodewords = dataBlock.getNumDataCodewords();

			correctErrors(correctedBytes, numDataCodewords);

			// Error codewords are never written back by correctErrors, so only data codeword
			// changes add to the count.
			for (int i = 0; i < codewordBytes.length; i++)
			{
				if (codewordBytes[i] != correctedBytes[i])
				{
					errorCount++;
				}
			}

			for (int i = 0; i < numDataCodewords; i++)
			{
				// De-interlace data blocks.
				resultBytes[i * dataBlocksCount + j] = correctedBytes[i];
			}
		}

		// Decode the contents of that stream of bytes
		decoderResult = new Decoder().decode(bits);

		decoderResult.setErrorsCorrected(errorCount);

		Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), detectorResult.getPoints(), BarcodeFormat.DATA_MATRIX);

		Hashtable<Integer, Object> resultMetadata = new Hashtable<Integer, Object>();
		resultMetadata.put(1, errorCount);
		resultMetadata.put(0, bits);
		resultMetadata.put(2, dmVersion);
		result.putMetadata(ResultMetadataType.OTHER, resultMetadata);

		return result;
	}

	/**
	 * <p>Error-correct a sequence of bytes, most significant first, using Reed-Solomon error correction.</p>
	 *
	 * @param codewordBytes Codewords to correct, including error correction codewords at the end
	 * @param numDataCodewords Number of codewords in data
	 * @throws ChecksumException if error correction fails
	 */
	private void correctErrors(byte[] codewordBytes, int numDataCodewords) throws ChecksumException
	{
		int numCodewords = codewordBytes.length;
		// First read into an array of ints
		int[] codewordsInts = new int[numCodewords];
		for (int i = 0; i < numCodewords; i++)
		{
			// Masking turns the signed bytes into the 0 to 255 range the field decoder expects.
			codewordsInts[i] = codewordBytes[i] & 0xFF;
		}
		try
		{
			// Decode data codewords
			rsDecoder.decode(codewordsInts, codewordBytes.length - numDataCodewords);
		}
		catch (ReedSolomonException ex)
		{
			// A block with too many errors to correct makes the whole decode fail, and the caller
			// then returns null.
			throw ChecksumException.getChecksumInstance();
		}

		// Now write back
		for (int i = 0; i < numDataCodewords; i++)
		{
			codewordBytes[i] = (byte) codewordsInts[i];
		}
	}

	/**
	 * Not supported by this decoder; only logs a warning.
	 */
	@Override
	public void setDecodingProgressListener(DecodingProgressiveListener decodingProgressiveListener)
	{
		LOGGER.warn("setDecodingProgressListener not implemented for this (" + getClass().getSimpleName() + ") decoder, only for QuarkDecoder2DForRGBImage so far");
	}
}
