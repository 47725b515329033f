/*
 * Groups the decoding, sampling, image validation and symbol validation settings into one object
 * with plain getters and setters. The fields stay null until set, so callers must check or fill
 * them.
 */
package com.lorriria.ns.model;

import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.validation.DecodingConfig;
import com.lorriria.ns.validation.ImageValidationConfig;
import com.lorriria.ns.validation.SymbolValidationConfig;

public class ValidationConfig {

	private DecodingConfig decoding;
	private SamplingConfig sampling;
	private ImageValidationConfig imageValidation;
	private SymbolValidationConfig symbolValidation;

	public DecodingConfig getDecoding() {
		return decoding;
	}

	public void setDecoding(DecodingConfig decoding) {
		this.decoding = decoding;
	}

	public SamplingConfig getSampling() {
		return sampling;
	}

	public void setSampling(SamplingConfig sampling) {
		this.sampling = sampling;
	}

	public ImageValidationConfig getImageValidation() {
		return imageValidation;
	}

	public void setImageValidation(ImageValidationConfig imageValidation) {
		this.imageValidation = imageValidation;
	}

	public SymbolValidationConfig getSymbolValidation() {
		return symbolValidation;
	}

	public void setSymbolValidation(SymbolValidationConfig symbolValidation) {
		this.symbolValidation = symbolValidation;
	}

	/**
	 * Sampling settings; the two float factors are 0 until set.
	 */
	public static class SamplingConfig {
		private Grayscaler grayscaler;
		private float radiusFactor;
		private float subSamplingFactor;

		/**
		 * Returns the resolved object, not the name that was passed in.
		 */
		public Grayscaler getGrayscaler() {
			return grayscaler;
		}

		/**
		 * Takes a name and resolves it at once through ConfigFactory. An unknown name therefore
		 * throws IllegalArgumentException here, when the config is filled, rather than later when
		 * sampling uses it.
		 */
		public void setGrayscaler(String grayscaler) {
			this.grayscaler = ConfigFactory.grayscalerFromString(grayscaler);
		}

		public float getRadiusFactor() {
			return radiusFactor;
		}

		public void setRadiusFactor(float radiusFactor) {
			this.radiusFactor = radiusFactor;
		}

		public float getSubSamplingFactor() {
			return subSamplingFactor;
		}

		public void setSubSamplingFactor(float subSamplingFactor) {
			this.subSamplingFactor = subSamplingFactor;
		}
	}


}
