/*
 * Gathers, for one image, everything the stamp-quality checks produce into one report. Each add
 * method takes one checker's output, copies its values into the shared Metrics given at
 * construction and turns missing or failed parts into CheckFailure entries. There are two failure
 * sets: image failures decide hasFailed, while anticopy failures are only collected. The add
 * methods can be called in any order; each keeps the last object it was given so the getters can
 * return it.
 */
package com.lorriria.ns.reports;

import static com.lorriria.ns.stamp.ImageStampQualityValidator.ImageStampQualityValidationMetricsKey.image_decoding_channel;
import static com.lorriria.ns.stamp.ImageStampQualityValidator.ImageStampQualityValidationMetricsKey.image_decoding_result_code_symbology_name;
import static com.lorriria.ns.stamp.ImageStampQualityValidator.ImageStampQualityValidationMetricsKey.image_decoding_result_code_symbology_version;
import static com.lorriria.ns.stamp.ImageStampQualityValidator.ImageStampQualityValidationMetricsKey.image_decoding_result_code_text;
import static com.lorriria.ns.stamp.ImageStampQualityValidator.ImageStampQualityValidationMetricsKey.image_decoding_result_code_text_as_decoded;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.stamp.ImageStampQualityValidator.ImageStampQualityValidationMetricsKey;
import com.lorriria.ns.stamp.Stamp;

import java.util.HashSet;
import java.util.Set;

/**
 * Top-level report for stamp quality analysis : contains data about whether the stamp is analysable or not, and if so,
 * analysis parameters and results.
 * 
 * 
 */
public class ImageStampQualityReport {

	private final Metrics metrics;
	private Stamp stamp;
	private DecodingReport decodingReport = null;
	private OcrReport ocrReport = null;
	/**
	 * Kept apart from failures, so anticopy problems never change hasFailed. Both sets are
	 * HashSets, so a failure reported twice is stored once.
	 */
	private final Set<CheckFailure> failures = new HashSet<>();
	private final Set<CheckFailure> anticopyFailures = new HashSet<>();
	private String codeText = null;
	private String displayableCodeText = null;

	public ImageStampQualityReport(Metrics metrics) {
		this.metrics = metrics;
	}

	/**
	 * Starts with the EXCEPTION failure already recorded, so hasFailed is true before any checker
	 * result is added.
	 */
	public ImageStampQualityReport(Exception e, Metrics metrics) {
		this(metrics);
		failures.add(StampQualityCheckFailure.EXCEPTION);
	}

	/**
	 * A null result is ignored. Otherwise its metrics are merged even when it reports no failures.
	 */
	public void addImageCheckerResult(CheckerResult result) {
		if (result != null) {
			metrics.putMetrics(result.getMetrics());
			Set<CheckFailure> failures = result.getCheckFailures();
			if (failures != null) {
				this.failures.addAll(failures);
			}
		}
	}

	/**
	 * Writes to the same Metrics as image results but reads getAnticopyFailures, so none of these
	 * failures reach hasFailed.
	 */
	public void addAnticopyCheckerResult(CheckerResult result) {
		if (result != null) {
			metrics.putMetrics(result.getMetrics());
			Set<CheckFailure> failures = result.getAnticopyFailures();
			if (failures != null) {
				this.anticopyFailures.addAll(failures);
			}
		}
	}

	public void addDecodingReport(DecodingReport decodingReport) {
		this.decodingReport = decodingReport;

		// The report is stored before this check, so getDecodingReport returns it even when
		// NO_CODE is recorded and no decoding metrics are written.
		if (decodingReport == null || decodingReport.getCode() == null) {
			failures.add(StampQualityCheckFailure.NO_CODE);
		} else {
			metrics.putText(ImageStampQualityValidationMetricsKey.image_decoding_decoder, decodingReport.getDecoderName());

			Code2D code = decodingReport.getCode();
			if (code != null) {
				// Keeps both the raw decoded text and its readable form. InvalidImageReport and
				// InProgressValidationReport take these as two separate values.
				codeText = code.getText();
				displayableCodeText = code.getReadableText();

				metrics.putText(image_decoding_channel, decodingReport.getDecodedChannelName());
				metrics.putText(image_decoding_result_code_text, displayableCodeText);
				metrics.putText(image_decoding_result_code_text_as_decoded, codeText);
				metrics.putText(image_decoding_result_code_symbology_name, code.getSymbology().getSymbologyName());
				metrics.putText(image_decoding_result_code_symbology_version, code.getSymbologyVersion());
			}
		}
	}

	public void addOcrReport(OcrReport ocrReport) {
		this.ocrReport = ocrReport;
		// An OCR failure counts only when OCR success is mandatory. Otherwise the report is kept
		// and its failures stay inside it.
		if (ocrReport != null && ocrReport.hasFailure() && ocrReport.isSuccessMandatory()) {
			failures.addAll(ocrReport.getCheckFailures());
		}
	}

	public void addStamp(Stamp stamp) {
		this.stamp = stamp;
		if (stamp == null) {
			failures.add(StampQualityCheckFailure.NO_STAMP);
		} else {
			metrics.putText(ImageStampQualityValidationMetricsKey.stamp_name, stamp.getName());

		}
	}

	public DecodingReport getDecodingReport() {
		return decodingReport;
	}

	public Stamp getStamp() {
		return stamp;
	}

	public OcrReport getOcrReport() {
		return ocrReport;
	}

	public Metrics getMetrics() {
		return metrics;
	}

	/**
	 * Returns the live set, so changes made by the caller also change hasFailed.
	 */
	public Set<CheckFailure> getFailures() {
		return failures;
	}

	public Set<CheckFailure> getAnticopyFailures() {
		return anticopyFailures;
	}

	public boolean hasFailed() {
		return !(failures.isEmpty());
	}

	/**
	 * returns the code text which may not be displayable
	 * 
	 * @return the code text
	 */
	public String getCodeTextIfAny() {
		return codeText;
	}

	public String getDisplayableCodeTextIfAny() {
		return displayableCodeText;
	}

	/**
	 * Returns the decoded image held by the decoding report.
	 * 
	 * @return the decoded monochrome image
	 */
	public MonochromeImage getDecodedMonochromeImage() {
		// Requires addDecodingReport to have stored a non-null report first.
		return decodingReport.getDecodedMonochromeImage();
	}

	public static enum StampQualityCheckFailure implements CheckFailure {
		NO_CODE, NO_STAMP, EXCEPTION
	}
}
