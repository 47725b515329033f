package com.lorriria.ns.validating.stamp;

import com.lorriria.ns.geometry.FloatDimension;

/**
 * Size of the region that must be captured around a code, including any area extending past it.
 */
public interface StampRoiEnvelop {
    /**
     * @return the width and height of the ROI in proportions of the width and height of the symbols themselves
     */
    FloatDimension getEnvelopInProportionOfCodeSize();

    /**
     * @return the width and height of the ROI in millimeters
     */
    FloatDimension getEnvelopSizeInMM();

    /**
     * The envelope has a bigger size than the code it contains because of anti-diy and the envelop position is out of
     * the symbol
     */
    boolean isBiggerThanCode();

}
