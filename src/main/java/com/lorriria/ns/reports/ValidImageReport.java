/*
 * Bundles the results of an image that passed validation (metrics, decoding, sampling, stamp,
 * anti-copy and OCR reports) behind the ValidationReport contract. Every field except the
 * anti-copy result is final and fixed at construction. The anti-copy result can be replaced
 * through its setter, and diagnostic() reads it at call time, so the summary reflects whichever
 * result was set last. The code text accessors go from decodingReport to its Code2D and yield null
 * when either is absent.
 */
package com.lorriria.ns.reports;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.stamp.AntiCopyChecker.AntiCopyCheckerResult;
import com.lorriria.ns.stamp.Stamp;

import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.*;

public class ValidImageReport implements ValidationReport {

    private final Metrics metrics;

    private final DecodingReport decodingReport;
    private final SamplingReport samplingReport;

    private final Stamp stamp;
    private final OcrReport ocrReport;
    /**
     * Left non-final so it can be set after construction; null means no anti-copy check ran, and
     * diagnostic() then reports every anti-copy section as NOT PERFORMED.
     */
    private AntiCopyCheckerResult antiCopyResult;

    public ValidImageReport(Metrics metrics, DecodingReport decodingReport,
                            SamplingReport samplingReport, Stamp stamp, AntiCopyCheckerResult antiCopyResult,
                            OcrReport ocrReport) {
        this.metrics = metrics;
        this.decodingReport = decodingReport;
        this.samplingReport = samplingReport;
        this.stamp = stamp;
        this.antiCopyResult = antiCopyResult;
        this.ocrReport = ocrReport;
    }

    public DecodingReport getDecodingReport() {
        return decodingReport;
    }

    public SamplingReport getSamplingReport() {
        return samplingReport;
    }

    public Stamp getStamp() {
        return stamp;
    }

    public AntiCopyCheckerResult getAntiCopyResult() {
        return antiCopyResult;
    }

    public void setAntiCopyResult(AntiCopyCheckerResult antiCopyResult) {
        this.antiCopyResult = antiCopyResult;
    }

    @Override
    public boolean isAuthenticable() {
        return true;
    }

    @Override
    public OcrReport getOcrReport() {
        return ocrReport;
    }

    @Override
    public Metrics getMetrics() {
        return metrics;
    }

    @Override
    public String diagnostic() {
        // Metric values are concatenated as they are, so an absent score prints as "null". Only a
        // null E or C status switches that checker's section to NOT PERFORMED. Example: status S,
        // score 12 and minScore 10 render as "EChecker: S (12/10)". The HRC part uses the OCR
        // diagnostics when an OCR report exists.
        if (antiCopyResult != null) {
            return "Valid Image [AntiCopy: " + antiCopyResult.getMetrics().get(image_anticopy_global_result_status) + "]" +
                    " - FFT: " + antiCopyResult.getMetrics().get(image_anticopy_bestArea_summary) +
                    " - EChecker: " + (antiCopyResult.getMetrics().get(image_anticopy_result_status_e) != null
                    ? antiCopyResult.getMetrics().get(image_anticopy_result_status_e) + " (" + antiCopyResult.getMetrics().get(image_anticopy_result_score_e) + "/" + antiCopyResult.getMetrics().get(image_anticopy_config_minScore_e) + ")" : "NOT PERFORMED") +
                    " - CChecker: " + (antiCopyResult.getMetrics().get(image_anticopy_result_status_c) != null
                    ? antiCopyResult.getMetrics().get(image_anticopy_result_status_c) + " (" + antiCopyResult.getMetrics().get(image_anticopy_result_score_c) + "/" + antiCopyResult.getMetrics().get(image_anticopy_config_minScore_c) + ")" : "NOT PERFORMED") +
                    " - HRC: " + (getOcrReport() != null ? getOcrReport().getDiagnostics() : "NOT PERFORMED");
        } else {
            // With no anti-copy result, the FFT and both checker sections are fixed text; only the
            // HRC part still depends on the OCR report.
            return "Valid Image [AntiCopy: NOT PERFORMED] - FFT: NOT PERFORMED - EChecker: NOT PERFORMED - CChecker: NOT PERFORMED - HRC: " + (getOcrReport() != null ? getOcrReport().getDiagnostics() : "NOT PERFORMED");
        }
    }

    @Override
    public String getCodeText() {
        // Null is returned both when there is no decoding report and when that report holds no
        // decoded code.
        if (decodingReport == null) {
            return null;
        }
        Code2D c = decodingReport.getCode();
        return c != null ? c.getText() : null;
    }

    @Override
    public String getCodeTextAsDisplayable() {
        if (decodingReport == null) {
            return null;
        }
        Code2D c = decodingReport.getCode();
        // Same null-safe lookup as getCodeText, but returns the code's readable form instead of
        // its raw text.
        return c != null ? c.getReadableText() : null;
    }

    @Override
    public String toString() {
        // Uses the platform line separator, so the output's line endings differ between operating
        // systems.
        String ln = System.lineSeparator();
        String res = this.getClass().getSimpleName() + "(";
        // Metrics are printed in their multiline form, and a null metrics object prints as "null".
        // The other parts use their own toString, and the OCR report is not included.
        res += ln + "Metrics: " + (metrics != null ? metrics.toMultilineString() : null);
        res += ln + "decodingReport: " + decodingReport;
        res += ln + "samplingReport: " + samplingReport;
        res += ln + "stamp: " + stamp;
        res += ln + "antiCopyResult: " + antiCopyResult;
        res += ")";
        return res;
    }
}
