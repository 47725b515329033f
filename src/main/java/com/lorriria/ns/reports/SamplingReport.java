package com.lorriria.ns.reports;

import com.lorriria.ns.fingerprint.Fingerprint;

/**
 * Stores all data that are relevant to the sampling of an image : the fingerprint, the min and max values and the
 * histograms.
 * 
 * 
 */
public class SamplingReport {

	/**
	 * Fields are package-private and start null until set; getters return the stored arrays
	 * themselves.
	 */
	byte[] maxValues = null;
	byte[] minValues = null;

	int[] borderHisto = null;
	int[] samplingHisto = null;

	Fingerprint fingerprint;

	public void setMinValues(byte[] minValues) {
		this.minValues = minValues;
	}

	public byte[] getMinValues() {
		return minValues;
	}

	public void setMaxValues(byte[] maxValues) {
		this.maxValues = maxValues;
	}

	public byte[] getMaxValues() {
		return maxValues;
	}

	public void setBorderHisto(int[] borderHisto) {
		this.borderHisto = borderHisto;
	}

	public int[] getBorderHisto() {
		return borderHisto;
	}

	public void setSamplingHisto(int[] samplingHisto) {
		this.samplingHisto = samplingHisto;
	}

	public int[] getSamplingHisto() {
		return samplingHisto;
	}

	public Fingerprint getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(Fingerprint print) {
		this.fingerprint = print;
	}
}
