/*
 * Holds the output of one Data Matrix attempt on top of the shared report. It stores the module
 * read pattern, module centres converted to source-image coordinates, corner locators and the
 * symbology version. The symbology it reports is always Data Matrix.
 */
package com.lorriria.gst.gems.codec.dm;

import com.lorriria.gs.gems.codec.MultiDecoderReport;
import com.lorriria.gs.gems.codec.Symbology;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Vector;

/**
 * Container for codec decoding output
 */

public class DmDecoderResult extends MultiDecoderReport {
    private boolean[] logicalReadMatrix;    // decoded modules
    private FPoint[] moduleCoordinates = null;    // center of all modules in source reference
    private String symbologyVersion = null;
    /**
     * Package-visible and null until a successful decode sets the four corner points.
     */
    Vector<FPoint> locators = null;

    public DmDecoderResult(SourceImage srcImage) {
        super(srcImage);
    }

    void setSamplingCoordinates(float[] xySamplingCoordinates, SourceImage srcImage) {
        // Each x, y pair becomes one point, so an array of 2n floats yields n points.
        moduleCoordinates = new FPoint[xySamplingCoordinates.length / 2];

        for (int i = 0; i < moduleCoordinates.length; i++) {
            int j = i * 2;
            float x = xySamplingCoordinates[j];
            float y = xySamplingCoordinates[j + 1];
            // Converting here keeps reported module centres in the original image's frame,
            // whatever orientation or stretch was selected for sampling.
            FPoint coord = srcImage.toSrcCoordinate(new FPoint(x, y));
            moduleCoordinates[i] = coord;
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
