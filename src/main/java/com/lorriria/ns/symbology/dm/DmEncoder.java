/*
 * Turns a version string plus either a text message or raw bytes into a Data Matrix BinaryImage at
 * exactly that version's symbol size. Both methods first resolve the version through DmSymbology;
 * a lookup that throws or returns null is logged and returned as null. Text goes through ZXing's
 * DataMatrixWriter and ZXUtils, and raw bytes go through DmRawEncoder. Encoding failures are
 * logged and also give null.
 */
package com.lorriria.ns.symbology.dm;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.lorriria.ns.code2d.SymbologyEncoder;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.symbology.qr.ZXUtils;

import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum DmEncoder implements SymbologyEncoder
{
	INSTANCE;

	private static final Logger LOGGER = LoggerFactory.getLogger(DmEncoder.class.getName());

	private static final String ERROR_FORMAT_1 = "invalid Datamatrix version: %s: bad format or version number not in [1, 30]";
	private static final String ERROR_FORMAT_2 = "cannot encode %s as version %s %s Datamatrix";

	@Override
	public BinaryImage encodeText(String version, String message)
	{
		DmVersion dmVersion;
		try
		{
			dmVersion = DmSymbology.INSTANCE.getDmVersion(version);
		}
		catch (final Exception e)
		{
			final String msg = String.format(ERROR_FORMAT_1, version);
			LOGGER.error(msg, e);
			return null;
		}

		if (dmVersion == null)
		{
			String msg = String.format(ERROR_FORMAT_1, version);
			LOGGER.error(msg);
			return null;
		}

		// Width holds the column count and height the row count, the order toStringDmDimension
		// reads them back in.
		final Dimension targetSize = new Dimension(dmVersion.getSymbolSizeColumns(), dmVersion.getSymbolSizeRows());

		// MIN_SIZE and MAX_SIZE get the same dimension, which leaves the writer only one symbol
		// size to choose. A message that does not fit that size fails instead of growing into a
		// larger symbol.
		final Map<EncodeHintType, ?> hints = new Hashtable<EncodeHintType, Object>();
		((Hashtable<EncodeHintType, Object>) hints).put(EncodeHintType.MIN_SIZE, targetSize);
		((Hashtable<EncodeHintType, Object>) hints).put(EncodeHintType.MAX_SIZE, targetSize);

		final DataMatrixWriter writer = new DataMatrixWriter();
		try
		{
			final BitMatrix bm = writer.encode(message,
					BarcodeFormat.DATA_MATRIX,
					targetSize.getWidth(),
					targetSize.getHeight(),
					hints);
			return ZXUtils.bitMatrixToBinaryPixelsSource(bm);
		}
		catch (final Exception e)
		{
			// Any exception from encoding or conversion ends here, and the method then falls
			// through to return null.
			final String msg = String.format(ERROR_FORMAT_2,
					"\""+message+"\"",
					version,
					toStringDmDimension(targetSize));
			LOGGER.error(msg, e);
		}

		return null;
	}

	@Override
	public BinaryImage encodeRaw(String version, byte[] rawData)
	{
		DmVersion dmVersion;
		try
		{
			dmVersion = DmSymbology.INSTANCE.getDmVersion(version);
		}
		catch (final Exception e)
		{
			final String msg = String.format(ERROR_FORMAT_1, version);
			LOGGER.error(msg, e);
			return null;
		}

		if (dmVersion == null)
		{
			String msg = String.format(ERROR_FORMAT_1, version);
			LOGGER.error(msg);
			return null;
		}

		try
		{
			// Only WriterException is caught, so any other exception from DmRawEncoder reaches the
			// caller.
			return DmRawEncoder.encodeRaw(rawData, dmVersion.getVersionNumber());
		}
		catch (final WriterException e)
		{
			final Dimension targetSize = new Dimension(dmVersion.getSymbolSizeColumns(), dmVersion.getSymbolSizeRows());

			final String msg = String.format(ERROR_FORMAT_2,
					(rawData == null ? 0 : rawData.length) + " bytes raw data",
					version,
					toStringDmDimension(targetSize));
			LOGGER.error(msg, e);
		}

		return null;
	}

	/**
	 * Formats a size as rows x columns and adds "rows-columns " only when it is not square. For
	 * example, 36 columns by 16 rows gives "rows-columns 16x36", and 24 by 24 gives "24x24".
	 */
	private static final String toStringDmDimension(Dimension dim)
	{
		int nCols = dim.getWidth();
		int nRows = dim.getHeight();

		return (nCols != nRows ? "rows-columns " : "") + nRows + "x" + nCols;
	}
}
