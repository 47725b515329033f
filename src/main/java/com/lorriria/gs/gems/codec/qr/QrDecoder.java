package com.lorriria.gs.gems.codec.qr;

import com.lorriria.gs.gems.codec.Decoder;
import com.lorriria.gs.gems.codec.Packet;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IPoint;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
*
* Qr code decoder
*
*/
public abstract class QrDecoder implements Decoder
{
	/** Decoder parameters */
	QrDecoderParams params;

	/**
	 * Construct Qr decoder object with specified parameters
	 * @param params decoder params
	 */
	public QrDecoder(QrDecoderParams params)
	{
		this.params = params;
	}

	/**
	 * Decode barcode in region of source image
	 * @param image source image
	 * @param r - rectangular region of image containing barcode
	 * @return decoding result
	 */
	@Override
	public QrDecoderResult decode(SourceImage image, IRect r)
	{
		// Time is taken before channel selection, so the reported decoding time includes it and
		// any retry pass.
		double startTime = System.currentTimeMillis();

		image.selectMonochromeChannel(params.getDecodingChannel());
		QrDecoderResult result = doDecoding(image, r);
		// The cast assumes every subclass is a LabelQrDecoder; the retry runs only in QC mode and
		// only after a failed first pass.
		if (!result.isSuccessfull() && ((LabelQrDecoder)this).getQcMode()) {
			//try again for lower quality image, with a finer step and a minimum module size 5% lower
			// for this retry only
			float rasterStep = params.getRasterStep();
			float minRaster = params.getMinRaster();
			params.setRasterStep(1.01f);
			params.setMinRaster(minRaster*0.95f);
			result = doDecoding(image, r);
			params.setRasterStep(rasterStep);
			params.setMinRaster(minRaster);
		}
		result.setDecodingTime(System.currentTimeMillis() - startTime);
		return result;
	}

	/**
	 * Decode barcode in region of source image
	 * @param image source image
	 * @param x coordinate of barcode bounding rectangle
	 * @param y coordinate of barcode bounding rectangle
	 * @param cx width of barcode bounding rectangle
	 * @param cy height of barcode bounding rectangle
	 * @return decoding result
	 */
	@Override
	public QrDecoderResult decode(SourceImage image, int x, int y, int cx, int cy) throws Exception
	{
		return decode(image, new IRect(
			new IPoint(x, y), new IDimension(cx, cy)));
    }

	/**
	 * Decode barcode
	 * @param image source image
	 * @param r source code bounding rectangle
	 */
	public abstract QrDecoderResult doDecoding(SourceImage image, IRect r);

	/**
	 * Groups points into packets and returns up to count packets, largest first; points are taken
	 * in iteration order, so the grouping depends on that order.
	 */
	protected Vector<Packet> packetize(Vector<float[]> points, int count)
	{
        Vector<Packet> packets = new Vector<Packet>();
        for (Iterator<float[]> i = points.iterator(); i.hasNext();)
        {
            float[] point = i.next();
            boolean located = false;
            for (Packet prevPacket : packets)
            {
                // A point inside several existing packets is added to each of them; a new packet
                // is started only when no packet contains it.
                if (prevPacket.isInside(point))
                {
                    prevPacket.add(point);
                    located = true;
                }
            }
            if (!located)
            {
                packets.add(new Packet(point));
            }
        }
        int i, n = packets.size();
        long[] packetRank = new long[n];
        for (i = 0; i < packets.size(); i++)
        {
            // Count goes in the high 32 bits and index in the low, so one long sort orders by
            // count, with ties broken by index; for example count 3 at index 5 gives
            // 0x0000000300000005.
            packetRank[i] = (long)packets.elementAt(i).getCount() << 32 | i;
        }
        Arrays.sort(packetRank);
        // Asking for more packets than exist returns all of them; a count of zero or less gives an
        // empty result.
        if (count > packets.size()) {
            count = packets.size();
        }
        Vector<Packet> result = new Vector<Packet>();
        for (i = 0; i < count; i++)
        {
            // The rank array is in ascending order, so reading from the end gives the largest
            // packets; the cast keeps only the low 32 bits, which hold the index.
            result.add(packets.elementAt((int)packetRank[n - 1 - i]));
        }
        return result;
    }

	/** Create decoder for cell phone images labels */
	public static QrDecoder createPhoneLabelDecoder(QrDecoderParams params) throws Exception
	{
		return new LabelQrDecoder(params, false);
	}

	/** Create decoder for high quality hardware produced labels in QC */
	public static QrDecoder createQcLabelDecoder(QrDecoderParams params) throws Exception
	{
		return new LabelQrDecoder(params, true);
	}
}
