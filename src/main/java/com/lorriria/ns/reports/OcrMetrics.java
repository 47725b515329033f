/*
 * Names the OCR values written to Metrics, as configuration keys and result keys. Each constant
 * carries a readable description that is returned through the Metrics.Key interface.
 */
package com.lorriria.ns.reports;

import com.lorriria.ns.analysis.Metrics;

public enum OcrMetrics implements Metrics.Key {
	image_ocr_config_grayscaler("Config: color channel used for OCR"),
	image_ocr_config_minConfidence("Config: min OCR confidence to accept a result"),
	image_ocr_config_alphabet("Config: the name of the alphabet (currently only crockford32)"),
	image_ocr_config_textValidation_charsPerLine("Config: semi-column-separated list of chars numbers for each line, exemple: '6;6' meaning two lines of 6 chars"),
	image_ocr_result_text("Text validated by ocr checker"),
	image_ocr_result_confidence("Level of confidence in result"),
	image_ocr_result_blur("Level of blur used for result"),
	image_ocr_result_diagnostics("Failure reason or 'OCR_SUCCESS'"),
	image_ocr_duration("Duration of ocr, in ms"),
	image_ocr_result_diagnostics_sequence("Sequence of ocr diagnostics, separated by commas");

	/**
	 * OcrReport.getDiagnostics and getDescription return this text when the report holds no
	 * failure.
	 */
	public static final String OCR_SUCCESS_DIAGNOSTICS = "OCR_SUCCESS";

	private final String description;

	private OcrMetrics(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
