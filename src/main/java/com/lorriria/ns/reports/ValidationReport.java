/*
 * Common read-only contract for validation outcomes: diagnostic text, decoded code text,
 * authenticability, OCR report and metrics.
 */
package com.lorriria.ns.reports;

import com.lorriria.ns.analysis.Metrics;

public interface ValidationReport {

    String diagnostic();

    String getCodeText();

    String getCodeTextAsDisplayable();

    boolean isAuthenticable();

    OcrReport getOcrReport();

    Metrics getMetrics();

}
