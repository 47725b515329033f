/*
 * Tries a list of monochrome decoders on the same image, in order, and returns the first report
 * that holds a code.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.reports.DecodingReport;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiMonochromeDecoder2D implements MonochromeDecoder2D {

	private static final Logger logger = LoggerFactory.getLogger("MultiMonochromeDecoder2D");
	private final List<MonochromeDecoder2D> monochromeDecoders;

	public MultiMonochromeDecoder2D(List<MonochromeDecoder2D> monochromeDecoders) {
		this.monochromeDecoders = monochromeDecoders;
	}

	@Override
	public DecodingReport decode(MonochromeImage image) {
		logger.debug("Try decode monochrome image");
		DecodingReport dr;
		for(MonochromeDecoder2D monochromeDecoder : monochromeDecoders) {
			logger.debug("Try decode monochrome image with " + monochromeDecoder.getClass().getSimpleName());
			dr = monochromeDecoder.decode(image);
			if (dr != null && dr.getCode() != null) {
				return dr;
			}
		}

		// Unlike the rotating, blurring and scaling wrappers, failure here returns an empty report
		// rather than null, so callers must check getCode.
		return new DecodingReport();
	}

	@Override
	public void setDecodingProgressListener(DecodingProgressiveListener listener) {
		// The listener is passed to every decoder in the list.
		for (MonochromeDecoder2D decoder2D: monochromeDecoders) {
			decoder2D.setDecodingProgressListener(listener);
		}
	}

}
