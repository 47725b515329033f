/*
 * Holds the expected character count for each text line. Jackson builds it from the "charsPerLine"
 * key through the annotated constructor.
 */
package com.lorriria.ns.ocr.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TextValidatorConfig {

	private int[] charsPerLine;

	public TextValidatorConfig(@JsonProperty("charsPerLine") int[] charsPerLine) {
		this.charsPerLine = charsPerLine;
	}

	public int[] getCharsPerLine() {
		return charsPerLine;
	}

	public void setCharsPerLine(int[] charsPerLine) {
		this.charsPerLine = charsPerLine;
	}

	/**
	 * Joins the counts with ";". For example, {20, 15} gives "20;15", and an empty array gives an
	 * empty string.
	 */
	public String getCharsPerLineMetricDescription() {
		StringBuilder charsPerLineBuilder = new StringBuilder();
		boolean first = true;

		for (int val : this.getCharsPerLine()) {
			if (first) {
				first = false;
			} else {
				charsPerLineBuilder.append(";");
			}

			charsPerLineBuilder.append(val);
		}

		return charsPerLineBuilder.toString();
	}

	public int getMaxCharsPerLine() {
		// Starting from 0 means an empty array or all-negative counts yield 0; {20, 15} yields 20.
		int max = 0;

		for (int val : this.charsPerLine) {
			max = Math.max(max, val);
		}

		return max;
	}
}
