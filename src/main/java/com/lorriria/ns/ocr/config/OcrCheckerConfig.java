/*
 * Settings for an OCR check, filled from JSON by Jackson or through the setters. Unknown JSON keys
 * are ignored, and each numeric or boolean option has an in-class default.
 */
package com.lorriria.ns.ocr.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.model.ConfigFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrCheckerConfig {

	private Grayscaler grayscaler;
	private TextValidatorConfig textValidatorConfig;
	/**
	 * These defaults apply whenever the JSON omits the key: 0 for minConfidence and
	 * confirmationsNr, 3 for maxBlur, and checkLuhn off.
	 */
	private int minConfidence = 0;
	private int confirmationsNr = 0;
	private int maxBlur = 3;
	private int outOfMaskColor = 0xCCCCCC;
	private int luhnIndex = 0;
	private boolean checkLuhn = false;

	public Grayscaler getGrayscaler() {
		return grayscaler;
	}

	/**
	 * Jackson uses this overload for the "grayscaler" key, turning the text name into an object.
	 * An unknown name makes ConfigFactory throw IllegalArgumentException during deserialization.
	 */
	@JsonProperty("grayscaler")
	public void setGrayscaler(String s) {
		this.grayscaler = ConfigFactory.grayscalerFromString(s);
	}

	/**
	 * Lets code set a ready Grayscaler directly, without the name lookup.
	 */
	public void setGrayscaler(Grayscaler grayscaler) {
		this.grayscaler = grayscaler;
	}

	public TextValidatorConfig getTextValidator() {
		return textValidatorConfig;
	}

	/**
	 * The JSON key is "textValidation", not the name implied by the getter.
	 */
	@JsonProperty("textValidation")
	public void setTextValidator(TextValidatorConfig textValidatorConfig) {
		this.textValidatorConfig = textValidatorConfig;
	}

	public int getMinConfidence() {
		return minConfidence;
	}

	public void setMinConfidence(final int minConfidence) {
		this.minConfidence = minConfidence;
	}

	public int getConfirmationsNr() {
		return confirmationsNr;
	}

	public void setConfirmationsNr(final int confirmationsNr) {
		this.confirmationsNr = confirmationsNr;
	}

	public int getMaxBlur() {
		return maxBlur;
	}

	public void setMaxBlur(final int maxBlur) {
		this.maxBlur = maxBlur;
	}

	public int getOutOfMaskColor() {
		return outOfMaskColor;
	}

	public void setOutOfMaskColor(final int outOfMaskColor) {
		this.outOfMaskColor = outOfMaskColor;
	}

	public boolean isCheckLuhn() {
		return checkLuhn;
	}

	public void setCheckLuhn(boolean checkLuhn) {
		this.checkLuhn = checkLuhn;
	}

	public int getLuhnIndex() {
		return luhnIndex;
	}

	public void setLuhnIndex(int luhnIndex) {
		this.luhnIndex = luhnIndex;
	}
}
