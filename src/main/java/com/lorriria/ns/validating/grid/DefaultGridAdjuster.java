/*
 * Rewrites a decoding report's sampling coordinates with a grid refined against the grayscale
 * image. The code's printing matrix is the reference pattern, and a zero-sized rectangle is passed
 * as the mask. GridRefiner does the work during construction, and toCoordinates reads the result.
 */
package com.lorriria.ns.validating.grid;

import com.lorriria.ns.decoding.GridAdjuster;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.reports.DecodingReport;

public final class DefaultGridAdjuster implements GridAdjuster {

    public DefaultGridAdjuster(int gridAdjustmentOversampling) {
    }

    @Override
    public final void adjustGrid(DecodingReport decodingReport, MonochromeImage image) {
        BinaryImage mask = decodingReport.getCode().getPrintingMatrix();
        IntRectangle noMask = new IntRectangle(0, 0, 0, 0);

        // The trailing 5 is passed as the refiner's oversample argument.
        GridRefiner refiner = new GridRefiner(mask, decodingReport, noMask, image, 5);

        float[] coordinates = refiner.toCoordinates();
        // Overwrites the coordinates the refiner read, in the same interleaved x,y layout.
        decodingReport.setLinearSamplingCoordinates(coordinates);
    }
}
