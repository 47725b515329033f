/*
 * Holds the settings a Data Matrix decoder reads: expected grid rows and columns, the range of
 * module sizes and the colour channel that supplies the image.
 */
package com.lorriria.gs.gems.codec.dm;

import com.lorriria.gs.gems.codec.image.ColorChannel;

public class DmDecoderParams {

    private int codeRows = -1;
    private int codeColumns = -1;
    /**
     * Module size bounds in source pixels; the decoder divides them by the image subsampling, so a
     * subsampling of 2 turns 3 to 20 into 1.5 to 10.
     */
    private float minRaster = 3.0f;
    private float maxRaster = 20.0f;
    /**
     * Selected on the source before decoding and used to measure black and white levels.
     */
    private ColorChannel decodingChannel = ColorChannel.RED;

    public int getCodeRows() {
        return codeRows;
    }

    public void setCodeRows(int codeRows) {
        this.codeRows = codeRows;
    }

    public int getCodeColumns() {
        return codeColumns;
    }

    public void setCodeColumns(int codeColumns) {
        this.codeColumns = codeColumns;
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
