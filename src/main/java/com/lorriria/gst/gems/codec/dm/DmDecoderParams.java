/*
 * Mutable settings for one decoding job: expected code size in modules, accepted raster range, and
 * the colour channel that decode selects first.
 */
package com.lorriria.gst.gems.codec.dm;

import com.lorriria.gs.gems.codec.image.ColorChannel;

/**
 * Container of all parameters needed to process a decoding job
 */

public class DmDecoderParams {
    /**
     * Rows and columns start at -1 until a caller sets them.
     */
    private int codeRows=-1;
    private int codeColumns=-1;
    /**
     * Raster bounds in image pixels before CapsDmDecoder divides them by the image's subsampling
     * factor.
     */
    private float minRaster=3;
    private float maxRaster=20;
    /**
     * Red unless changed; DmDecoder.decode selects this channel before calling doDecoding.
     */
    private ColorChannel decodingChannel=ColorChannel.RED;

    public int getCodeRows() {
        return codeRows;
    }

    public void setCodeRows(int rows) {
        codeRows = rows;
    }

    public int getCodeColumns() {
        return codeColumns;
    }

    public void setCodeColumns(int cols) {
        codeColumns = cols;
    }

    public float getMinRaster() {
        return minRaster;
    }

    public void setMinRaster(float minRaster) {
        this.minRaster = minRaster;
    }

    public float getMaxRaster() {
        return maxRaster;
    }

    public void setMaxRaster(float maxRaster) {
        this.maxRaster = maxRaster;
    }

    public ColorChannel getDecodingChannel() {
        return decodingChannel;
    }

    public void setDecodingChannel(ColorChannel decodingChannel) {
        this.decodingChannel = decodingChannel;
    }

}
