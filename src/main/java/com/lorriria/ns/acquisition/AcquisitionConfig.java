/*
 * Holds acquisition settings that Jackson can read while ignoring unknown JSON properties. One of
 * two torch flags is picked by whether full-frame analysis is requested, while the frame ROI size
 * and the demosaic flag are stored and returned unchanged.
 */
package com.lorriria.ns.acquisition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AcquisitionConfig {

	public final static int DEFAULT_ROI_SIZE_IN_FRAME = 600;
	
	private boolean allowForceTorchForAntidiy = false;
	private boolean allowForceTorch = false;
	private int frameRoiSize = DEFAULT_ROI_SIZE_IN_FRAME;
	private boolean demosaic = false;

	/**
	 * Returns allowForceTorchForAntidiy when fullFrameAnalysis is true and allowForceTorch
	 * otherwise; both default to false.
	 */
	public boolean isAllowForceTorch(boolean fullFrameAnalysis) {
		return fullFrameAnalysis ? allowForceTorchForAntidiy : allowForceTorch;
	}

	public void setAllowForceTorch(boolean allowForceTorch) {
		this.allowForceTorch = allowForceTorch;
	}

	public void setAllowForceTorchForAntiDiy(boolean allowForceTorchForAntidiy) {
		this.allowForceTorchForAntidiy = allowForceTorchForAntidiy;
	}

	public int getFrameRoiSize() {
		return frameRoiSize;
	}

	public void setFrameRoiSize(int frameRoiSize) {
		this.frameRoiSize = frameRoiSize;
	}

	public boolean isDemosaic() {
		return demosaic;
	}

	public void setDemosaic(boolean demosaic) {
		this.demosaic = demosaic;
	}

}
