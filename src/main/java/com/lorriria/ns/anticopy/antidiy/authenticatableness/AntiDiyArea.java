/*
 * Describes one region tested by the anti-copy check: a relative region of interest plus the
 * expected printed line frequency and orientation, the spectrum window limits and spot rectangle
 * used to score it, its score threshold and a mandatory flag. When no sampling distance has been
 * set, the getter derives one from the line frequency, so the frequency must be set before that
 * first call.
 */
package com.lorriria.ns.anticopy.antidiy.authenticatableness;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.geometry.RelativeRoi;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AntiDiyArea extends RelativeRoi {
	private final static float INCH_IN_MILLIMETERS = 25.4f;
	
	/**
	 * Both window limits default to 64; the analyzer compares them with spectrum coordinates when
	 * it excludes the border bands.
	 */
	private final static int FFT_LOWER_LIMIT = 64;
	private final static int FFT_HIGHER_LIMIT = 64;
	private final static float SCORE_THRESHOLD = 1F;
	
	private float lpi ;
	private float orientationDegrees; 
	private int fftLowerLimit = FFT_LOWER_LIMIT;
	private int fftHigherLimit = FFT_HIGHER_LIMIT;
	private float scoreThreshold = SCORE_THRESHOLD;
	private IntRectangle fftSpotRect;
	private boolean isMandatory =false;
	
	public float getLpi() {
		return lpi;
	}
	
	public void setLpi(float lpi) {
		this.lpi = lpi;
	}
	
	public float getOrientation() {
		return orientationDegrees;
	}
	
	public void setOrientation(float orientationDegrees) {
		this.orientationDegrees = orientationDegrees;
	}

	public int getFftLowerLimit() {
		return fftLowerLimit;
	}

	public void setFftLowerLimit(int fftLowerLimit) {
		this.fftLowerLimit = fftLowerLimit;
	}

	public int getFftHigherLimit() {
		return fftHigherLimit;
	}

	public void setFftHigherLimit(int fftHigherLimit) {
		this.fftHigherLimit = fftHigherLimit;
	}



	public float getThreshold() {
		return scoreThreshold;
	}

	public void setThreshold(float threshold) {
		this.scoreThreshold = threshold;
	}

	public IntRectangle getFftSpotRect() {
		return fftSpotRect;
	}

	public void setFftSpotRect(IntRectangle fftSpotRect) {
		this.fftSpotRect = fftSpotRect;
	}

	/**
	 * A derived distance is stored through the parent setter before the parent getter returns it.
	 */
	@Override
	public float getSamplingDistanceInMillimeters() {
		if (!hasSamplingDistanceInMillimeters()) {
			setSamplingDistanceInMillimeters(computeSamplingDistanceInMilimeters());
		}
		return super.getSamplingDistanceInMillimeters();
	}

	/**
	 * Takes the printed line pitch in millimetres and splits it into six samples: at 150 lpi the
	 * pitch is 25.4 / 150 = 0.169 mm, giving about 0.028 mm. An lpi of zero gives an infinite
	 * distance.
	 */
	private float computeSamplingDistanceInMilimeters() {
		// samples per printed line
		final int k = 6;
		float s = 1/(getLpi() / INCH_IN_MILLIMETERS);
		return s / k;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

}
