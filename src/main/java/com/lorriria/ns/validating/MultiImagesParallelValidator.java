/*
 * Validates images of a stamped code one at a time and, when anti-copy checking is on, builds a
 * verdict from several images in turn. Each image first passes the quality validator, and an image
 * that fails it yields an invalid report at once. For an image that passes, AntiDiyChecker runs on
 * a balanced version of it. Its result, plus E and C checker results rebuilt from the quality
 * report's metrics, forms a three-slot list that is handed to the status accumulator. Until the
 * accumulator returns a status the caller gets an in-progress report; after that, the
 * authenticability validator's report is returned, carrying a combined anti-copy result with
 * per-checker statuses and a sequence summary.
 */
package com.lorriria.ns.validating;

import static com.lorriria.ns.stamp.AntiCopyChecker.AntiCopyCheckerResult.NOT_CHECKED_RESULT;
import static com.lorriria.ns.stamp.AntiCopyChecker.CopyStatus.COPY;
import static com.lorriria.ns.stamp.AntiCopyChecker.CopyStatus.NOT_CHECKED;
import static com.lorriria.ns.stamp.AntiCopyChecker.CopyStatus.ORIGINAL;
import static com.lorriria.ns.stamp.AntiCopyChecker.CopyStatus.WITH_FAILURES;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_config_minScore;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_config_minScore_c;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_config_minScore_e;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_duration;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_durations_sum;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_global_duration;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_global_result_status;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_result_score;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_result_score_c;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_result_score_e;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_result_status_c;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_result_status_e;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_sequence_image_count;
import static com.lorriria.ns.stamp.AntiCopyChecker.MetricsKey.image_anticopy_sequence_summary;
import static com.lorriria.ns.validating.checker.provided.CChecker.Reason.C_TOO_MANY_CORRECT;
import static com.lorriria.ns.validating.checker.provided.EChecker.Reason.E_TOO_MANY_DETECTED;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.balancer.RawImageFilterHighBalancer8;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.reports.InProgressValidationReport;
import com.lorriria.ns.reports.InvalidImageReport;
import com.lorriria.ns.reports.OcrReport;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.reports.ValidationReport;
import com.lorriria.ns.stamp.AntiCopyChecker.AntiCopyCheckerResult;
import com.lorriria.ns.stamp.AntiCopyChecker.CopyStatus;
import com.lorriria.ns.stamp.ImageStampQualityValidator;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.stamp.StampAuthenticatablenessValidator;
import com.lorriria.ns.validating.accumulation.StatusAccumulator;
import com.lorriria.ns.validating.accumulation.StatusAccumulator.AccumulationResult;
import com.lorriria.ns.validating.checker.provided.CChecker;
import com.lorriria.ns.validating.checker.provided.EChecker;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.validators.authenticatableness.DefaultAuthenticablenessValidator;
import com.lorriria.ns.validating.validators.imagequality.DefaultImageStampQualityValidator;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Ask the validation as soon as a new image arrives, and returns the latest validation when it has enough data.
 * 
 */
public class MultiImagesParallelValidator extends BaseImageValidator {
	/**
	 * Used twice: as the age limit handed to the status accumulator, and as the minimum gap
	 * between two listener notifications.
	 */
	private static final long MAX_IMAGE_AGE_IN_MS = 3000;
	/**
	 * One static thread shared by every instance, so listener notifications from all validators
	 * run one after another and off the validating thread.
	 */
	private static final ExecutorService listenerExecutorService = Executors.newSingleThreadExecutor();
	private static final Logger LOGGER = LoggerFactory.getLogger("MultiImagesParallelValidator");

	/**
	 * Per-checker arrays indexed by the positions below: slot 0 is the legacy anti-diy result,
	 * slot 1 the E checker and slot 2 the C checker. makeAnticopyResultOfSequence reads the
	 * DEFAULT arrays directly for the E and C status texts, whatever arrays the instance was built
	 * with.
	 */
	private static final int[] DEFAULT_ACCUMULATION_SIZE = new int[] { 3, 3, 3 };
	/**
	 * Used by the one-image factory for all three arrays, and by makeAnticopyResultOfSequence when
	 * the history holds a single entry.
	 */
	private static final int[] ONE_IMAGE_ACCUMULATION_SIZE = new int[] { 1, 1, 1 };
	/**
	 * In makeAnticopyResultOfSequence, with a window of 3, a checker reads COPY only with 3
	 * non-original results, while 1 original result is enough to read ORIGINAL.
	 */
	private static final int[] DEFAULT_DIY_MIN_FAKE_COUNT_FOR_COPY = new int[] { 3, 3, 3 };
	private static final int[] DEFAULT_DIY_MIN_AUTHENTIC_COUNT_FOR_ORIGINAL = new int[] { 1, 1, 1 };

	// Positions of the checker results in each accumulated result list.
	private final int LEGACY_FFT_ANTICOPY_CHECKER_INDEX = 0;
	private final int EDGE_ANTICOPY_CHECKER_INDEX = 1;
	private final int CORNER_ANTICOPY_CHECKER_INDEX = 2;

	/**
	 * When false, checkAnticopy returns NOT_CHECKED_RESULT and no image is ever accumulated.
	 */
	private final boolean checkAnticopyIfPossible;

	/**
	 * Starts at zero, so the first notification is never throttled; it is updated only inside
	 * notifyListenerWeAccumulatedEnoughImages.
	 */
	private long lastEnoughImageNotificationTimeStamp = 0;
	private final ImageStampQualityValidator stampQualityValidator;
	private final StampAuthenticatablenessValidator stampAuthenticabilityValidator;

	/**
	 * May be null, in which case notification is skipped.
	 */
	final MultiImagesValidatorListener listener;
	/**
	 * Keeps status history across doValidate calls, so the outcome for one image depends on the
	 * images validated before it.
	 */
	private final StatusAccumulator antiDIYStatusAccumulator;

	/**
	 * Uses the default window and thresholds; the factories below go through the other constructor
	 * instead.
	 */
	private MultiImagesParallelValidator(MultiImagesValidatorListener listener, ImageStampQualityValidator stampQualityValidator, StampAuthenticatablenessValidator stampAuthenticabilityValidator, boolean checkAntiCopy) {
		this.stampQualityValidator = stampQualityValidator;
		this.stampAuthenticabilityValidator = stampAuthenticabilityValidator;
		this.listener = listener;
		this.checkAnticopyIfPossible = checkAntiCopy;

		antiDIYStatusAccumulator = new StatusAccumulator(MAX_IMAGE_AGE_IN_MS, DEFAULT_ACCUMULATION_SIZE, DEFAULT_DIY_MIN_AUTHENTIC_COUNT_FOR_ORIGINAL, ORIGINAL, DEFAULT_DIY_MIN_FAKE_COUNT_FOR_COPY, COPY);
	}

	private MultiImagesParallelValidator(MultiImagesValidatorListener listener, ImageStampQualityValidator qualityValidator, StampAuthenticatablenessValidator authenticabilityValidator, int[] accumulationSize, int[] antiDIYMinAuthenticCountForOriginal, int[] antiDIYMinFakeCountForCopy, boolean checkAntiCopy) {
		this.stampQualityValidator = qualityValidator;
		this.stampAuthenticabilityValidator = authenticabilityValidator;
		this.listener = listener;
		this.checkAnticopyIfPossible = checkAntiCopy;

		// ORIGINAL and COPY are passed as the statuses paired with the min-authentic and min-fake
		// count arrays.
		antiDIYStatusAccumulator = new StatusAccumulator(MAX_IMAGE_AGE_IN_MS, accumulationSize, antiDIYMinAuthenticCountForOriginal, ORIGINAL, antiDIYMinFakeCountForCopy, COPY);
	}

	/**
	 * Quality failures return immediately, so rejected images never reach the anti-copy checker or
	 * the accumulator.
	 */
	@Override
	protected ValidationReport doValidate(RGBImage image) {
		ImageStampQualityReport qualityReport = stampQualityValidator.validate(image);

		if (qualityReport.hasFailed()) {
			return new InvalidImageReport(qualityReport.getFailures(), qualityReport.getMetrics(), qualityReport.getCodeTextIfAny(), qualityReport.getDisplayableCodeTextIfAny(), null);
		}

		return accumulateAndTreatValidQualityImage(new ImageAndReport(image, qualityReport));

	}

	/**
	 * Returns one of three kinds of report: invalid when the anti-diy checker reports failures,
	 * in-progress while the accumulator has no status yet, or the authenticability result carrying
	 * either NOT_CHECKED_RESULT or the combined sequence result.
	 */
	private ValidationReport accumulateAndTreatValidQualityImage(ImageAndReport last) {
		AntiCopyCheckerResult cccr;
		// A fresh metrics object is passed to the checker for this image only.
		Metrics metrics = new Metrics();
		// Raw images are checked through the high balancer filter; the stamp and decoding report
		// come from the quality report.
		cccr = checkAnticopy(getDefaultBalancedRgbImageForAnticopy(last.getImage()), last.getReport().getStamp(), last.getReport().getDecodingReport(), metrics);

		AntiCopyCheckerResult finalCheck;

		// Anti-copy is disabled here, so accumulation is skipped and the flow goes straight to the
		// authenticability check, still notifying the listener.
		if (cccr.getCopyStatus() == NOT_CHECKED) {
			notifyListenerWeAccumulatedEnoughImages();
			finalCheck = NOT_CHECKED_RESULT;
		} else {

			// The checker could not run properly on this image, so the image is rejected with the
			// checker's failures but the quality report's metrics and code text; nothing is added
			// to the accumulator.
			if (cccr.getCopyStatus() == WITH_FAILURES) {

				ImageStampQualityReport rawReport = last.getReport();
				return new InvalidImageReport(cccr.getCheckFailures(), rawReport.getMetrics(), rawReport.getCodeTextIfAny(), rawReport.getDisplayableCodeTextIfAny(), null);
			}

			// Two parallel lists that hold three entries each after prepareStatuses, with null in
			// the E or C slot when that check is disabled.
			LinkedList<CopyStatus> copyStatusList = new LinkedList<CopyStatus>();
			LinkedList<AntiCopyCheckerResult> copyResultlist = new LinkedList<AntiCopyCheckerResult>();

			// Add data for mandatory checker
			prepareStatuses(last, cccr, copyStatusList, copyResultlist);

			// The decoded code text goes in with the lists; getCode() is called without a null
			// check, so this path relies on the quality report holding a decoded code.
			AccumulationResult accumulationResult = antiDIYStatusAccumulator.accumulate(last.getReport().getDecodingReport().getCode().getText(), copyStatusList, copyResultlist);

			// A null status means the accumulator has not yet reached a decision, and the caller
			// gets an in-progress report built from this image's quality report.
			if (accumulationResult.getStatus().isNull()) {

				return new InProgressValidationReport(last.getReport().getMetrics(), 0, last.getReport().getCodeTextIfAny(), last.getReport().getDisplayableCodeTextIfAny(), null);
			}

			// We accumulated enough image
			notifyListenerWeAccumulatedEnoughImages();

			// Turns the accumulated status and history into one result carrying the last entry's
			// legacy score plus per-checker and sequence metrics.
			finalCheck = makeAnticopyResultOfSequence(accumulationResult);

		}
		return getFinalReport(last, finalCheck);
	}

	// This method set the anticopy result for the configured mandatory checkers
	private void prepareStatuses(ImageAndReport last, AntiCopyCheckerResult cccr, LinkedList<CopyStatus> copyStatusList, LinkedList<AntiCopyCheckerResult> copyResultlist) {
		// Each stays null when its check is disabled, which also drops that checker from the log
		// line.
		AntiCopyCheckerResult eCheckAnticopyResult = null;
		AntiCopyCheckerResult cCheckAnticopyResult = null;

		// Slot 0 is the anti-diy result for this image and is added on every call.
		copyStatusList.add(cccr.getCopyStatus());
		copyResultlist.add(cccr);

		// The E and C results are not computed here; they are rebuilt from failures and metrics
		// the quality validator already recorded in its report.
		boolean eCheckIsActivated = last.getReport().getStamp().getValidatorConfiguration().getSymbolValidation().getECheck().getEnableECheck();

		if (eCheckIsActivated) {
			// COPY when the quality report flagged too many E detections, ORIGINAL otherwise. The
			// score is the detected count and the threshold the allowed count, both parsed as
			// floats, so a non-numeric metric throws NumberFormatException.
			if (last.getReport().getAnticopyFailures().contains(E_TOO_MANY_DETECTED)) {
				eCheckAnticopyResult = new AntiCopyCheckerResult("EChecker", COPY, "", Float.valueOf(Float.parseFloat(last.getReport().getMetrics().get(EChecker.MetricsKey.image_check_e_result_numDetected))), Float.valueOf(Float.parseFloat(last.getReport().getMetrics().get(EChecker.MetricsKey.image_check_e_config_numAllowed))), E_TOO_MANY_DETECTED.toString());
			} else {
				eCheckAnticopyResult = new AntiCopyCheckerResult("EChecker", ORIGINAL, "", Float.valueOf(Float.parseFloat(last.getReport().getMetrics().get(EChecker.MetricsKey.image_check_e_result_numDetected))), Float.valueOf(Float.parseFloat(last.getReport().getMetrics().get(EChecker.MetricsKey.image_check_e_config_numAllowed))), "OK");
			}
			// Copies the raw metric strings under the generic anti-copy keys, so
			// makeAnticopyResultOfSequence reads score and threshold the same way for E and C.
			eCheckAnticopyResult.getMetrics().putText(image_anticopy_result_score, last.getReport().getMetrics().get(EChecker.MetricsKey.image_check_e_result_numDetected));
			eCheckAnticopyResult.getMetrics().putText(image_anticopy_config_minScore, last.getReport().getMetrics().get(EChecker.MetricsKey.image_check_e_config_numAllowed));
			eCheckAnticopyResult.getMetrics().putText(image_anticopy_duration, last.getReport().getMetrics().get(EChecker.MetricsKey.image_check_e_duration));

			copyStatusList.add(eCheckAnticopyResult.getCopyStatus());
			copyResultlist.add(eCheckAnticopyResult);

		} else {
			// If ECheck is not activated, we add a null result to keep the checker positions.
			copyStatusList.add(null);
			copyResultlist.add(null);
		}

		boolean cCheckIsActivated = last.getReport().getStamp().getValidatorConfiguration().getSymbolValidation().getCCheck().getEnableCCheck();

		if (cCheckIsActivated) {
			// Computed in integer arithmetic: numToDetect 20 with percentAllowed 15 gives 20 * 15
			// / 100 = 3, and any remainder is dropped, so 20 * 12 / 100 gives 2, not 2.4.
			int threshold = Integer.parseInt(last.getReport().getMetrics().get(CChecker.MetricsKey.image_check_c_config_numToDetect)) * Integer.parseInt(last.getReport().getMetrics().get(CChecker.MetricsKey.image_check_c_config_percentAllowed)) / 100;
			// COPY when the quality report flagged too many correct C detections; the score is the
			// correct count, compared against the computed threshold.
			if (last.getReport().getAnticopyFailures().contains(C_TOO_MANY_CORRECT)) {
				cCheckAnticopyResult = new AntiCopyCheckerResult("CChecker", COPY, "", Float.valueOf(Float.parseFloat(last.getReport().getMetrics().get(CChecker.MetricsKey.image_check_c_result_numCorrect))), Float.valueOf(threshold), C_TOO_MANY_CORRECT.toString());
			} else {
				cCheckAnticopyResult = new AntiCopyCheckerResult("CChecker", ORIGINAL, "", Float.valueOf(Float.parseFloat(last.getReport().getMetrics().get(CChecker.MetricsKey.image_check_c_result_numCorrect))), Float.valueOf(threshold), "OK");
			}
			cCheckAnticopyResult.getMetrics().putText(image_anticopy_result_score, last.getReport().getMetrics().get(CChecker.MetricsKey.image_check_c_result_numCorrect));
			// The computed threshold, not a raw metric, is stored as the minimum score.
			cCheckAnticopyResult.getMetrics().putText(image_anticopy_config_minScore, String.valueOf(threshold));
			cCheckAnticopyResult.getMetrics().putText(image_anticopy_duration, last.getReport().getMetrics().get(CChecker.MetricsKey.image_check_c_duration));

			copyStatusList.add(cCheckAnticopyResult.getCopyStatus());
			copyResultlist.add(cCheckAnticopyResult);
		} else {
			// If CCheck is not activated, we add a null result to keep the checker positions.
			copyStatusList.add(null);
			copyResultlist.add(null);
		}

		// Log the global anticopy result.
		LOGGER.info("Anticopy : " + cccr.getCopyStatus() + (eCheckAnticopyResult != null ? " ----- EChecker : " + eCheckAnticopyResult.getCopyStatus() : "") + (cCheckAnticopyResult != null ? " ----- CChecker : " + cCheckAnticopyResult.getCopyStatus() : ""));
	}

	/**
	 * Runs the authenticability validator on the original image, not the balanced one. Only an
	 * authenticable report is cast to ValidImageReport and enriched; any other report is returned
	 * unchanged, without the anti-copy result.
	 */
	private ValidationReport getFinalReport(ImageAndReport last, AntiCopyCheckerResult finalCheck) {
		ValidationReport authenticabilityReport = stampAuthenticabilityValidator.validate(last.getImage(), last.getReport());

		if (authenticabilityReport.isAuthenticable()) {
			ValidImageReport valid = (ValidImageReport) authenticabilityReport;
			valid.setAntiCopyResult(finalCheck);
			// Rebuilds the report so its metrics also include the OCR and anti-copy metrics.
			return makeValidImageReport(valid, finalCheck, last.getReport().getOcrReport());
		} else {
			return authenticabilityReport;
		}
	}

	/**
	 * Builds one summary string over the history in list order and records the image count. For
	 * each entry it writes the legacy compact metrics with the duration in ms, then the E and C
	 * parts only when those slots are non-null. The C part ends with ';', while an entry with only
	 * E enabled runs straight into the next entry's legacy part.
	 */
	private void completeMetricsWithSequence(AntiCopyCheckerResult finalCheck, List<LinkedList<AntiCopyCheckerResult>> results) {

		StringBuilder sequenceBuilder = new StringBuilder();
		StringBuilder eMetricsBuilder;
		StringBuilder cMetricsBuilder;

		for (LinkedList<AntiCopyCheckerResult> res : results) {

			// E Checker data in metrics
			eMetricsBuilder = new StringBuilder();
			eMetricsBuilder.append(res.get(EDGE_ANTICOPY_CHECKER_INDEX) != null ? ";EChecker" + res.get(EDGE_ANTICOPY_CHECKER_INDEX).getCompactMetricRepresentation() + "[" + res.get(EDGE_ANTICOPY_CHECKER_INDEX).getDuration() + "ms]" : "");

			// C Checker data in metrics
			cMetricsBuilder = new StringBuilder();
			cMetricsBuilder.append(res.get(CORNER_ANTICOPY_CHECKER_INDEX) != null ? ";CChecker" + res.get(CORNER_ANTICOPY_CHECKER_INDEX).getCompactMetricRepresentation() + "[" + res.get(CORNER_ANTICOPY_CHECKER_INDEX).getDuration() + "ms];" : "");

			// LegacyFFT checker data in metrics
			sequenceBuilder.append(res.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getCompactMetricRepresentation()).append("[").append(res.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getDuration()).append("ms]").append(eMetricsBuilder).append(cMetricsBuilder);

		}
		// The count is the size of the history returned by the accumulator.
		finalCheck.getMetrics().putNumber(image_anticopy_sequence_image_count, results.size());
		finalCheck.getMetrics().putText(image_anticopy_sequence_summary, sequenceBuilder.toString());
		finalCheck.getMetrics().putNumber(image_anticopy_durations_sum, 0L);

	}

	/**
	 * The accumulator decides the overall status. Name, area, score, threshold, diagnostic and
	 * metrics are copied from the legacy result of the last history entry.
	 */
	private AntiCopyCheckerResult makeAnticopyResultOfSequence(AccumulationResult accumulationResult) {
		List<LinkedList<AntiCopyCheckerResult>> history = accumulationResult.getHistory();
		int authenticCount;
		int fakeCount;

		// Counts entries walked back from the end of the history; it is reset before the C loop.
		int offset = 0;
		LinkedList<AntiCopyCheckerResult> lastRes = history.get(history.size() - 1);
		// The status comes from the accumulator, not from the last image alone.
		AntiCopyCheckerResult finalCheck = new AntiCopyCheckerResult(lastRes.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getAnticopyName(), (CopyStatus) accumulationResult.getStatus().getValue(), lastRes.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getAreaName(), lastRes.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getScore(), lastRes.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getScoreThreshold(), lastRes.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getDiagnostic());

		// metrics of legacy fft
		finalCheck.getMetrics().putMetrics(lastRes.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getMetrics());

		// Running total of the durations of the last entry's checkers only, not of the whole
		// history.
		long totalCheckDuration = lastRes.get(LEGACY_FFT_ANTICOPY_CHECKER_INDEX).getDuration();

		// E Checker metrics
		if (lastRes.get(EDGE_ANTICOPY_CHECKER_INDEX) != null) {
			// The E status text is recomputed from the last up to 3 history entries, counting any
			// non-ORIGINAL status as fake; it is written only when the last entry has an E result.
			authenticCount = 0;
			fakeCount = 0;
			for (int i = history.size() - 1; i >= 0; i--) {
				LinkedList<AntiCopyCheckerResult> result = history.get(i);
				offset++;
				if (result.get(EDGE_ANTICOPY_CHECKER_INDEX).getCopyStatus() == ORIGINAL) {
					authenticCount++;
				} else {
					fakeCount++;
				}
				if (offset == DEFAULT_ACCUMULATION_SIZE[EDGE_ANTICOPY_CHECKER_INDEX]) {
					break;
				}
			}
			// Full window: ORIGINAL, COPY, COPY gives authenticCount 1, which meets the minimum of
			// 1, so ORIGINAL; three COPY entries give fakeCount 3, so COPY.
			if (offset == DEFAULT_ACCUMULATION_SIZE[EDGE_ANTICOPY_CHECKER_INDEX]) {
				if (authenticCount < DEFAULT_DIY_MIN_AUTHENTIC_COUNT_FOR_ORIGINAL[EDGE_ANTICOPY_CHECKER_INDEX]) {
					if (fakeCount >= DEFAULT_DIY_MIN_FAKE_COUNT_FOR_COPY[EDGE_ANTICOPY_CHECKER_INDEX]) {
						finalCheck.getMetrics().putText(image_anticopy_result_status_e, "COPY");
					} else {
						finalCheck.getMetrics().putText(image_anticopy_result_status_e, "INCONCLUSIVE");
					}
				} else {
					finalCheck.getMetrics().putText(image_anticopy_result_status_e, "ORIGINAL");
				}
			} else {
				// Shorter history: a single entry gets ORIGINAL or COPY from that one result,
				// while exactly two entries leave no E status written.
				if (offset == ONE_IMAGE_ACCUMULATION_SIZE[EDGE_ANTICOPY_CHECKER_INDEX]) {
					if (authenticCount < ONE_IMAGE_ACCUMULATION_SIZE[EDGE_ANTICOPY_CHECKER_INDEX]) {
						if (fakeCount >= ONE_IMAGE_ACCUMULATION_SIZE[EDGE_ANTICOPY_CHECKER_INDEX]) {
							finalCheck.getMetrics().putText(image_anticopy_result_status_e, "COPY");
						}
					} else {
						finalCheck.getMetrics().putText(image_anticopy_result_status_e, "ORIGINAL");
					}
				}
			}
			// Score and threshold come from the generic keys that prepareStatuses stored for the
			// last entry.
			finalCheck.getMetrics().putText(image_anticopy_result_score_e, lastRes.get(EDGE_ANTICOPY_CHECKER_INDEX).getMetrics().get(image_anticopy_result_score));
			finalCheck.getMetrics().putText(image_anticopy_config_minScore_e, lastRes.get(EDGE_ANTICOPY_CHECKER_INDEX).getMetrics().get(image_anticopy_config_minScore));

			totalCheckDuration += lastRes.get(EDGE_ANTICOPY_CHECKER_INDEX).getDuration();
		}

		// C Checker metrics
		if (lastRes.get(CORNER_ANTICOPY_CHECKER_INDEX) != null) {
			// The same window logic as for E, applied to slot 2; offset is reset so the two walks
			// do not mix.
			authenticCount = 0;
			fakeCount = 0;
			offset = 0;
			for (int i = history.size() - 1; i >= 0; i--) {
				LinkedList<AntiCopyCheckerResult> result = history.get(i);
				offset++;
				if (result.get(CORNER_ANTICOPY_CHECKER_INDEX).getCopyStatus() == ORIGINAL) {
					authenticCount++;
				} else {
					fakeCount++;
				}
				if (offset == DEFAULT_ACCUMULATION_SIZE[CORNER_ANTICOPY_CHECKER_INDEX]) {
					break;
				}
			}
			// Same outcomes as for E: COPY, COPY, ORIGINAL gives ORIGINAL, since one original
			// result is enough.
			if (offset == DEFAULT_ACCUMULATION_SIZE[CORNER_ANTICOPY_CHECKER_INDEX]) {
				if (authenticCount < DEFAULT_DIY_MIN_AUTHENTIC_COUNT_FOR_ORIGINAL[CORNER_ANTICOPY_CHECKER_INDEX]) {
					if (fakeCount >= DEFAULT_DIY_MIN_FAKE_COUNT_FOR_COPY[CORNER_ANTICOPY_CHECKER_INDEX]) {
						finalCheck.getMetrics().putText(image_anticopy_result_status_c, "COPY");
					} else {
						finalCheck.getMetrics().putText(image_anticopy_result_status_c, "INCONCLUSIVE");
					}
				} else {
					finalCheck.getMetrics().putText(image_anticopy_result_status_c, "ORIGINAL");
				}
			} else {
				if (offset == ONE_IMAGE_ACCUMULATION_SIZE[CORNER_ANTICOPY_CHECKER_INDEX]) {
					if (authenticCount < ONE_IMAGE_ACCUMULATION_SIZE[CORNER_ANTICOPY_CHECKER_INDEX]) {
						if (fakeCount >= ONE_IMAGE_ACCUMULATION_SIZE[CORNER_ANTICOPY_CHECKER_INDEX]) {
							finalCheck.getMetrics().putText(image_anticopy_result_status_c, "COPY");
						}
					} else {
						finalCheck.getMetrics().putText(image_anticopy_result_status_c, "ORIGINAL");
					}
				}
			}
			finalCheck.getMetrics().putText(image_anticopy_result_score_c, lastRes.get(CORNER_ANTICOPY_CHECKER_INDEX).getMetrics().get(image_anticopy_result_score));
			finalCheck.getMetrics().putText(image_anticopy_config_minScore_c, lastRes.get(CORNER_ANTICOPY_CHECKER_INDEX).getMetrics().get(image_anticopy_config_minScore));

			totalCheckDuration += lastRes.get(CORNER_ANTICOPY_CHECKER_INDEX).getDuration();
		}

		// The global status string turns every non-ORIGINAL accumulated value into COPY.
		finalCheck.getMetrics().putText(image_anticopy_global_result_status, (accumulationResult.getStatus().getValue()) != ORIGINAL ? "COPY" : "ORIGINAL");

		// For example, legacy 40 ms, E 10 ms and C 15 ms on the last entry give 65.
		finalCheck.getMetrics().putText(image_anticopy_global_duration, Long.toString(totalCheckDuration));
		// Adds the image count, the sequence summary and a durations sum of 0.
		completeMetricsWithSequence(finalCheck, history);

		return finalCheck;
	}

	private static ImageStampQualityValidator makeImageStampQualityValidator(NSProject stamp, SymbolType type, boolean checkAntiCopy) {
		return DefaultImageStampQualityValidator.makeDefaultImageStampQualityValidator(stamp, type, checkAntiCopy);
	}

	/**
	 * Creates a ImageValidator that accumulates several images before triggering a validation
	 */
	public static ImageValidator makeMultiImagesParallelValidator(MultiImagesValidatorListener listener, NSProject stamp, SymbolType symbolType, boolean useAntiCopy) {
		// Passes a window of 3, a min authentic count of 1 and a min fake count of 3 for each
		// checker to the accumulator.
		return new MultiImagesParallelValidator(listener, makeImageStampQualityValidator(stamp, symbolType, useAntiCopy), DefaultAuthenticablenessValidator.create(false), DEFAULT_ACCUMULATION_SIZE, DEFAULT_DIY_MIN_AUTHENTIC_COUNT_FOR_ORIGINAL, DEFAULT_DIY_MIN_FAKE_COUNT_FOR_COPY, useAntiCopy);
	}

	/**
	 * Creates a ImageValidator that accumulates 1 image before triggering a validation
	 */
	public static ImageValidator makeOneImageParallelValidator(MultiImagesValidatorListener listener, NSProject stamp, SymbolType symbolType, boolean useAntiCopy) {
		// All three arrays are 1 per checker; the E and C status texts are still computed by
		// makeAnticopyResultOfSequence with the default window of 3.
		return new MultiImagesParallelValidator(listener, makeImageStampQualityValidator(stamp, symbolType, useAntiCopy), DefaultAuthenticablenessValidator.create(false), ONE_IMAGE_ACCUMULATION_SIZE, ONE_IMAGE_ACCUMULATION_SIZE, ONE_IMAGE_ACCUMULATION_SIZE, useAntiCopy);
	}

	/**
	 * Merges the OCR metrics, when present, and then the anti-copy metrics into the valid report's
	 * metrics. The null checks let a report be built with null decoding, sampling and stamp parts.
	 */
	private ValidImageReport makeValidImageReport(ValidImageReport validReport, AntiCopyCheckerResult finalCheck, OcrReport ocrReport) {
		Metrics metrics = validReport != null ? validReport.getMetrics() : new Metrics();
		if (ocrReport != null) {
			metrics.putMetrics(ocrReport.getMetrics());
		}
		metrics.putMetrics(finalCheck.getMetrics());
		return new ValidImageReport(metrics, validReport != null ? validReport.getDecodingReport() : null, validReport != null ? validReport.getSamplingReport() : null, validReport != null ? validReport.getStamp() : null, finalCheck, ocrReport);
	}

	/**
	 * Throttled: with the timestamp at zero, a call at 10000 ms fires, one at 12000 ms is skipped,
	 * and one at 13001 ms fires, since only a gap over 3000 ms counts.
	 */
	private void notifyListenerWeAccumulatedEnoughImages() {
		if (listener != null && System.currentTimeMillis() - lastEnoughImageNotificationTimeStamp > MAX_IMAGE_AGE_IN_MS) {
			lastEnoughImageNotificationTimeStamp = System.currentTimeMillis();
			// The notifier runs on the shared single thread, so the listener is called
			// asynchronously rather than inside doValidate.
			listenerExecutorService.execute(new ParallelEnoughImagesNotifier(this));
		}
	}

	/**
	 * Raw-based images are wrapped in the high balancer filter; any other image is returned as it
	 * is.
	 */
	public static RGBImage getDefaultBalancedRgbImageForAnticopy(RGBImage image) {
		if (image instanceof RawBasedImage) {
			return new RawImageFilterHighBalancer8((RawBasedImage) image);
		} else {
			return image;
		}
	}

	/**
	 * The metrics are passed through to AntiDiyChecker; when checking is off, nothing is written
	 * to them.
	 */
	private AntiCopyCheckerResult checkAnticopy(RGBImage image, Stamp stamp, DecodingReport decodingReport, Metrics metrics) {
		if (checkAnticopyIfPossible) {
			return AntiDiyChecker.checkAnticopy(image, stamp, decodingReport, metrics);
		} else {
			return NOT_CHECKED_RESULT;
		}
	}

	/**
	 * Pair of an image and its quality report, kept together so later steps can use both the
	 * original image and the report's stamp, decoding and metrics.
	 */
	private static class ImageAndReport {
		private final RGBImage image;
		private final ImageStampQualityReport report;

		ImageAndReport(RGBImage image, ImageStampQualityReport report) {
			this.image = image;
			this.report = report;
		}

		final RGBImage getImage() {
			return image;
		}

		final ImageStampQualityReport getReport() {
			return report;
		}
	}

}
