/*
 * Decodes a colour image by converting it to grayscale with each grayscaler in list order. Each
 * grayscale result goes to one monochrome decoder, and the loop stops at the first report that
 * holds a code. The symbol region is read once and stored on every grayscale image, so each
 * attempt searches the same area. The winning report is tagged with its grayscale image and
 * channel name.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.log.ImagesLogger;
import com.lorriria.ns.reports.DecodingReport;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiGrayscalerRGBDecoder2D implements RGBDecoder2D {

	private static final Logger logger = LoggerFactory.getLogger("MultiGrayscalerRGBDecoder2D");
	private final MonochromeDecoder2D monochromeDecoder2D;
	private final List<? extends Grayscaler> grayscalers;

	public MultiGrayscalerRGBDecoder2D(MonochromeDecoder2D monochromeDecoder2D, List<? extends Grayscaler> grayscalers) {
		this.monochromeDecoder2D = monochromeDecoder2D;
		this.grayscalers = grayscalers;
		logger.debug("MultiChannelRGBDecoder2D with " + monochromeDecoder2D.getClass().getSimpleName());
	}

	@Override
	public DecodingReport decode(RGBImage image) {
		IntRectangle roi = getDecodingRoi(image);

		DecodingReport dr = null;

		// If no grayscaler succeeds, the last report is returned, which may be null or hold no
		// code. An empty list returns null.
		for (Grayscaler grayscaler : grayscalers) {
			LoggerFactory.getLogger(getClass().getSimpleName()).info("Trying decode with grayscaler " + grayscaler);

			MonochromeImage monochromeImage = grayscaler.withSource(image);

			monochromeImage.getImageMetrics().setImageMetric(ImageMetricsAreaHints.SYMBOL_ROI, roi);

			ImagesLogger.logImage("decode-"+grayscaler.getChannelName(), monochromeImage);

			dr = monochromeDecoder2D.decode(monochromeImage);
			if (dr != null && dr.getCode() != null) {
				dr.setDecodedMonochromeImage(monochromeImage, grayscaler.getChannelName());
				return dr;
			}
		}

		return dr;
	}

	/**
	 * The listener is neither stored nor forwarded; only a warning is logged.
	 */
	@Override
	public void setDecodingProgressListener(DecodingProgressiveListener listener) {
		logger.warn("setDecodingProgressListener not implemented for this (" + getClass().getSimpleName() + ") decoder, only for QuarkDecoder so far");
	}
	
	/**
	 * Uses the stored symbol region, or else a rectangle from (0, 0) with the image's width and
	 * height.
	 */
	private IntRectangle getDecodingRoi(RGBImage image) {
		IntRectangle roi = image.getImageMetrics().getImageMetric(ImageMetricsAreaHints.SYMBOL_ROI);
		if (roi == null) {
			return new IntRectangle(0, 0, image.getWidth(), image.getHeight());
		} else {
			return roi;
		}
	}
}
