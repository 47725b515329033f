/*
 * Mutable holder for six integer authentication parameters, each starting at its public DEFAULT_
 * constant. The copy constructor duplicates another instance field by field, so later changes to
 * either object do not affect the other.
 */
package com.lorriria.ns.model;

public class AuthenticationConfig {

	public static final int DEFAULT_MIN_SCORE = 50;
	public static final int DEFAULT_RADIUS = 3;
	public static final int DEFAULT_SAMPLE_NOISE_THRESHOLD = 12;
	public static final int DEFAULT_REF_NOISE_THRESHOLD = 10;
	public static final int DEFAULT_REF_COPIABILITY_THRESHOLD = 24;
	public static final int DEFAULT_MIN_COMPARISONS_DONE = 0;

	/**
	 * These initializers apply to both constructors; the copy constructor then overwrites them.
	 */
	private int minScore = DEFAULT_MIN_SCORE;
	private int radius = DEFAULT_RADIUS;
	private int sampleNoiseThreshold = DEFAULT_SAMPLE_NOISE_THRESHOLD;
	private int refNoiseThreshold = DEFAULT_REF_NOISE_THRESHOLD;
	private int refCopiabilityThreshold = DEFAULT_REF_COPIABILITY_THRESHOLD;
	private int minComparisonsDone = DEFAULT_MIN_COMPARISONS_DONE;

	public AuthenticationConfig() {

	}

	/**
	 * Copies through the getters and setters; a null config throws NullPointerException at the
	 * first getter call.
	 */
	public AuthenticationConfig(AuthenticationConfig config) {
		setMinScore(config.getMinScore());
		setRadius(config.getRadius());
		setSampleNoiseThreshold(config.getSampleNoiseThreshold());
		setRefNoiseThreshold(config.getRefNoiseThreshold());
		setRefCopiabilityThreshold(config.getRefCopiabilityThreshold());
		setMinComparisonsDone(config.getMinComparisonsDone());
	}

	public int getMinScore() {
		return minScore;
	}

	/**
	 * Setters store any int unchanged, with no range check here.
	 */
	public void setMinScore(int minScore) {
		this.minScore = minScore;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getSampleNoiseThreshold() {
		return sampleNoiseThreshold;
	}

	public void setSampleNoiseThreshold(int sampleNoiseThreshold) {
		this.sampleNoiseThreshold = sampleNoiseThreshold;
	}

	public int getRefNoiseThreshold() {
		return refNoiseThreshold;
	}

	public void setRefNoiseThreshold(int refNoiseThreshold) {
		this.refNoiseThreshold = refNoiseThreshold;
	}

	public int getRefCopiabilityThreshold() {
		return refCopiabilityThreshold;
	}

	public void setRefCopiabilityThreshold(int refCopiabilityThreshold) {
		this.refCopiabilityThreshold = refCopiabilityThreshold;
	}

	public int getMinComparisonsDone() {
		return minComparisonsDone;
	}

	public void setMinComparisonsDone(int minComparisonsDone) {
		this.minComparisonsDone = minComparisonsDone;
	}

	@Override
	public String toString() {
		// Summarizes five of the fields under short labels. For example, the defaults give "r: 3,
		// snt: 12 , rnt:10, rct: 24, minComp: 0".
		return "r: " + radius + ", snt: " + sampleNoiseThreshold + " , rnt:" + refNoiseThreshold + ", rct: " + refCopiabilityThreshold + ", minComp: " + minComparisonsDone;
	}
}
