/*
 * Adjusts the grid recorded in a decoding report, using the source monochrome image.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.reports.DecodingReport;

public interface GridAdjuster {

	public void adjustGrid(final DecodingReport report, MonochromeImage source);

}
