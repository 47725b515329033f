package com.lorriria.ns.ocr.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.geometry.RelativeRoi;

/**
 * OCR settings of a stamp: the checker settings plus where the text lies relative to the code and whether reading it
 * is mandatory.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrConfigForStamp extends OcrCheckerConfig {

	private RelativeRoi area;
	/**
	 * Stays false, and area stays null, when the configuration omits them.
	 */
	private boolean mandatory;

	public RelativeRoi getArea() {
		return area;
	}

	public void setArea(RelativeRoi area) {
		this.area = area;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
