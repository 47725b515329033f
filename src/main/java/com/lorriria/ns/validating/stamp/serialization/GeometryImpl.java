/*
 * Holds the physical code size of a stamp as its Stamp.Geometry; the StampImpl passed to the
 * constructor is never stored.
 */
package com.lorriria.ns.validating.stamp.serialization;

import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.stamp.Stamp;

final class GeometryImpl implements Stamp.Geometry {

    private FloatDimension dimension;

    GeometryImpl(StampProviderFactory.StampImpl stampImpl, FloatDimension dimension) {

        this.dimension = dimension;
    }

    @Override
    public final FloatDimension getCodeSizeMillis() {
        return dimension;
    }

}
