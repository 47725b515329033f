package com.lorriria.gs.gems.codec.irma;

import com.lorriria.gs.gems.codec.image.ColorChannel;

public interface StampParams {

    ColorChannel getDecodingChannel();

    /** min percent of max input channel level */
    int getMinDynamicPercent();

    /** max percent of max input channel level */
    float getMaxOverExposurePercent();

    /**
     * Compared against the line period percent given to getDiyDiagnostic; below it the image is
     * reported as STRETCHED.
     */
    float getMinLinearityPercent();

    float getMinSharpnessPercent();

    int getCodeColumns();

    int getCodeRows();

    /**
     * A DIY score strictly above this is GENUINE.
     */
    float getMinGenuineDiyScorePercent();

    /** in msec */
    float getMaxSensorExposureMs();

    String getCodePrefix();

    DiyParams getDiyParams();
}
