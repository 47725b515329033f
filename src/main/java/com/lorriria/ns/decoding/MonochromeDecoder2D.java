/*
 * Decodes a 2D code from a monochrome image into a report; Context names three usage contexts.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.reports.DecodingReport;

public interface MonochromeDecoder2D extends Decoder2D {

	public enum Context {
		QC_LABEL,
		PHONE_LABEL,
		QC_CAPS
	}

	public DecodingReport decode(MonochromeImage image);

}
