/*
 * Holds the result of a validation that needs more images before it can decide. It stores the
 * metrics, the number of missing images, both forms of the code text and the OCR report, and never
 * reports the stamp as authenticable.
 */
package com.lorriria.ns.reports;

import com.lorriria.ns.analysis.Metrics;

public class InProgressValidationReport implements ValidationReport {

	private final Metrics metrics;
	private final int missingImagesNr;
	private final String codeText;
	private final String displayableCodeText;
	private final OcrReport ocrReport;

	public InProgressValidationReport(Metrics metrics, int missingImagesNr, String codeText, String displayableCodeText, OcrReport ocrReport) {
		this.metrics = metrics;
		this.missingImagesNr = missingImagesNr;
		this.codeText = codeText;
		this.displayableCodeText = displayableCodeText;
		this.ocrReport = ocrReport;
	}

	@Override
	public Metrics getMetrics() {
		return metrics;
	}

	@Override
	public String diagnostic() {
		// Fixed text: the missing-image count is available only through getMissingImagesNr.
		return "Need more images";
	}

	@Override
	public String getCodeText() {
		return codeText;
	}

	@Override
	public String getCodeTextAsDisplayable() {
		return displayableCodeText;
	}

	@Override
	public OcrReport getOcrReport() {
		return ocrReport;
	}

	public int getMissingImagesNr() {
		return missingImagesNr;
	}

	@Override
	public boolean isAuthenticable() {
		return false;
	}

}
