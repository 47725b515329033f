/*
 * Abstract checker that takes four code corner points in pixels and extracts a DiyReport from an
 * image.
 */
package com.lorriria.gs.gems.codec.irma;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.SourceImage;

public abstract class DiyChecker {

    public static final float MIN_DETECTION_RADIUS = 2.8f;

    public abstract DiyReport extract(SourceImage image);

    public abstract void setPrintedCodeCornersPx(FPoint topLeft, FPoint topRight, FPoint bottomRight, FPoint bottomLeft);

};
