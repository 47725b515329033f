/*
 * Holds the result of a validation that found the image invalid. It carries the failure set, the
 * metrics, the code text and the OCR report. It builds its diagnostic and toString from these
 * values and never reports the stamp as authenticable.
 */
package com.lorriria.ns.reports;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.stamp.CheckFailure;

import java.util.HashSet;
import java.util.Set;

public class InvalidImageReport implements ValidationReport {
	private final Set<CheckFailure> failures;
	private final Metrics metrics;
	private final String codeText;
	private final String displayableCodeText;
	private final OcrReport ocrReport;

	public InvalidImageReport(Set<CheckFailure> failures, Metrics metrics, String codeText, String displayableCodeText, OcrReport ocrReport) {
		this.failures = failures;
		this.metrics = metrics;
		this.codeText = codeText;
		this.displayableCodeText = displayableCodeText;
		this.ocrReport = ocrReport;
	}

	/**
	 * For a single failure with no decoded code: codeText and ocrReport are null and the failure
	 * set starts with that one failure.
	 */
	public InvalidImageReport(CheckFailure failure, Metrics metrics) {
		failures = new HashSet<CheckFailure>();
		failures.add(failure);
		this.metrics = metrics;
		this.codeText = null;
		this.displayableCodeText = "";
		this.ocrReport = null;
	}

	public Set<CheckFailure> getFailures() {
		return failures;
	}

	@Override
	public Metrics getMetrics() {
		return metrics;
	}

	@Override
	public String diagnostic() {
		// For example, with only NO_CODE recorded this returns "Invalid: [NO_CODE]".
		return "Invalid: " + failures.toString();
	}

	@Override
	public String getCodeText() {
		return this.codeText;
	}

	@Override
	public OcrReport getOcrReport() {
		return ocrReport;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append("(codeText: " + codeText);
		sb.append(", failures: " + failures);
		sb.append(", metrics: " + metrics);
		sb.append(')');
		return sb.toString();
	}

	@Override
	public String getCodeTextAsDisplayable() {
		return null;
	}

	@Override
	public boolean isAuthenticable() {
		return false;
	}

}
