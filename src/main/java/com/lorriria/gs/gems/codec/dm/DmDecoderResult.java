/*
 * Carries the outcome of one Data Matrix decode: locator points, per-module sample positions, the
 * dark/light reading of each module and the symbology version, on top of the generic report data
 * held by MultiDecoderReport.
 */
package com.lorriria.gs.gems.codec.dm;

import com.lorriria.gs.gems.codec.MultiDecoderReport;
import com.lorriria.gs.gems.codec.Symbology;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Vector;

public class DmDecoderResult extends MultiDecoderReport {
    private boolean[] logicalReadMatrix;
    private FPoint[] moduleCoordinates = null;
    private String symbologyVersion = null;
    /**
     * Package-visible so decoder code in this package can read it directly; kept in the order the
     * decoder stores them.
     */
    Vector<FPoint> locators = null;

    public DmDecoderResult(SourceImage srcImage) {
        super(srcImage);
    }

    /**
     * Takes interleaved x, y pairs in working-image pixels and converts each pair to one
     * source-image point, in the same row order; an odd trailing value is dropped by the halving.
     */
    void setSamplingCoordinates(float[] xy, SourceImage srcImage) {
        moduleCoordinates = new FPoint[xy.length / 2];
        for (int i = 0; i < moduleCoordinates.length; i++) {
            int k = i * 2;
            float x = xy[k];
            float y = xy[k + 1];
            FPoint pt = srcImage.toSrcCoordinate(new FPoint(x, y));
            moduleCoordinates[i] = pt;
        }
    }

    void setSymbologyVersion(String version) {
        symbologyVersion = version;
    }

    @Override
    public String getSymbologyVersion() {
        return symbologyVersion;
    }

    public void setLocators(Vector<FPoint> locators) {
        this.locators = locators;
    }

    @Override
    public Vector<FPoint> getLocators() {
        return locators;
    }

    @Override
    public Symbology getSymbology() {
        return Symbology.DATAMATRIX;
    }

    @Override
    public void setLogicalReadMatrix(boolean[] logicalReadMatrix) {
        this.logicalReadMatrix = logicalReadMatrix;
    }

    @Override
    public FPoint[] getModuleCoordinates() {
        return moduleCoordinates;
    }

    @Override
    public boolean[] getLogicalReadMatrix() {
        return logicalReadMatrix;
    }

}
