package com.lorriria.ns.fingerprint;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.ImageMetricsContainer;

/**
 * Improve readability when used like:
 *
 * <pre>
 * if (printingMatrix == VirtualFingerprints.CODE_NOT_FOUND) {
 *    // possible improvement: do not destroy product (delegate the decision)
 *    return DECISION_DELETE;
 * } else {
 *     ...
 * }
 * </pre>
 *
 * <b>Directly use the enumeration constants with <code>javadoc {@literal {@}link} </code> tags!</b>
 */
public enum VirtualFingerprints implements Fingerprint {
	/**
	 * No code was found in the input
	 */
	CODE_NOT_FOUND,

	/**
	 * Found code, without fingerprint data
	 */
	FOUND_CODE_WITHOUT_FP;

	/**
	 * Sentinel results with no pixel data: every data accessor throws, so compare by identity
	 * before using one.
	 */
	@Override
	public int getWidth() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getHeight() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isInside(int x, int y) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] getXRGBValues() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getXValues() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getBlueValues() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLegacy() {
		throw new UnsupportedOperationException();
	}

    @Override
    public int getXRGBValue(int x, int y) {
        throw new UnsupportedOperationException();
    }

	@Override
	public Metrics getMetrics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public BinaryImage getPrintingMatrix() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final ImageMetricsContainer getImageMetrics() {
		throw new UnsupportedOperationException();
	}

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * The only accessor that answers; a sentinel is never made of uniform blocks.
     */
    @Override
    public boolean isMadeOf2x2UniformBlocs() {
        return false;
    }
}
