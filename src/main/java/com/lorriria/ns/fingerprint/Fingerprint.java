package com.lorriria.ns.fingerprint;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.Image;

/**
 * A fingerprint is an image whose pixels are packed as XRGB ints, X in the top byte and blue in
 * the lowest.
 */
public interface Fingerprint extends Image {

    /**
     * Return the XRGB values of a multi-case fingerprint
     */
    int[] getXRGBValues();

    /**
     * Returns the X values (alpha) of <b>all</b> indexes of a fingerprint. It may be all zeros if no X values are
     * available.
     * <p>
     * The values are stored according to {@link Image#getIndex(int, int)}.
     *
     * @return the X values. Usually in [0, 256)
     */
    byte[] getXValues();

    /**
     * @return the actual blue when the source is color, its initial blue source otherwise
     */
    byte[] getBlueValues();

    /**
     * Returns <code>true</code> when this fingerprint was extracted from a legacy serialized fingeprint <b>and</b> the
     * legacy code activated this info.
     *
     * @return <code>true</code> when the data of this image cannot be trusted
     */
    boolean isLegacy();

    /**
     * Full packed XRGB int at (x, y), with the same row-major layout as the value arrays.
     */
    int getXRGBValue(int x, int y);

    /**
     * Statistical metrics about individual pixels or square blocks.
     */
    Metrics getMetrics();

    /**
     * Returns the printing matrix of the virtual fingerprint or <code>null</code> if not available
     *
     * @return the printing matrix or <code>null</code> if not available
     */
    BinaryImage getPrintingMatrix();

}
