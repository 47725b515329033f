/*
 * Reports one OCR check: an optional OcrResult plus the failures inherited from CheckerResult.
 * Success simply means no failure was recorded. ImageStampQualityReport adds these failures to its
 * own only when setSuccessMandatory(true) has been called.
 */
package com.lorriria.ns.reports;

import com.lorriria.ns.ocr.OcrResult;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;

public class OcrReport extends CheckerResult {
	private boolean successMandatory;
	private final OcrResult result;

	public OcrReport(OcrResult result) {
		this.result = result;
	}

	public OcrReport(CheckFailure failure) {
		this(failure, null);
	}

	public OcrReport(CheckFailure failure, OcrResult result) {
		this.result = result;
		this.addFailure(failure);
	}

	public boolean isSuccessful() {
		return !this.hasFailure();
	}

	public String getText() {
		return result != null ? result.getText() : null;
	}

	public String getConcatenatedText() {
		// Newlines are removed here, while getDescription replaces them with spaces.
		return result != null ? result.getText().replace("\n", "") : null;
	}

	public int getConfidence() {
		return result != null ? result.getConfidence() : 0;
	}

	public String getDiagnostics() {
		return this.isSuccessful() ? OcrMetrics.OCR_SUCCESS_DIAGNOSTICS : this.getCheckFailures().toString();
	}

	public String getDescription() {
		String resultString = getText();
		// For example, a successful result with text "AB\nCD" and confidence 80 gives "OCR_SUCCESS
		// : AB CD (80)". With no result, only the diagnostics part is returned.
		return (this.isSuccessful() ? OcrMetrics.OCR_SUCCESS_DIAGNOSTICS : this.getCheckFailures().toString())
				+ (resultString != null ? " : " + resultString.replace("\n", " ") + " (" + getConfidence() + ")" : "");
	}

	public void setSuccessMandatory(boolean successMandatory) {
		this.successMandatory = successMandatory;
	}

	public boolean isSuccessMandatory() {
		return successMandatory;
	}

}
