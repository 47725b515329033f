/*
 * Validates stamp images in two stages. Each image first goes through the quality validator, and
 * images that pass are accumulated until enough consecutive images with the same decoded code text
 * arrive. At that point every accumulated image runs through the authenticability validator and
 * the results are merged into one report, while earlier calls return an in-progress report with
 * the number of images still needed. The accumulation list is shared state across calls: it is
 * emptied when the code changes, pruned of images older than three seconds, and cleared after each
 * merged validation.
 */
package com.lorriria.ns.validating;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.decoding.MultiMonochromeDecoder2D;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.reports.InProgressValidationReport;
import com.lorriria.ns.reports.InvalidImageReport;
import com.lorriria.ns.reports.OcrMetrics;
import com.lorriria.ns.reports.OcrReport;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.reports.ValidationReport;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.ImageStampQualityValidator;
import com.lorriria.ns.stamp.StampAuthenticatablenessValidator;
import com.lorriria.ns.validating.checker.provided.DiracSharpnessChecker;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.validators.authenticatableness.DefaultAuthenticablenessValidator;
import com.lorriria.ns.validating.validators.imagequality.DefaultImageStampQualityValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An images validator that can wait to have enough "same" images to give a result. Image same-ness is determined by
 * whether two codes are equal.
 */
@Deprecated
public class MultiImagesValidator extends BaseImageValidator {

	// the number of 'same' images we need to get before validating

	protected static final int DEFAULT_ACCUMULATION_SIZE = 3;

	// the number of fake claims that we need to have DIY'ly to return one
    private final int diyMinFakeCountForCopy;

	/**
	 * With accumulation on, this equals the sequence size, so a COPY verdict needs all three
	 * images judged as copies; with a sequence of one image it can never be reached.
	 */
	private static final int DEFAULT_DIY_MIN_FAKE_COUNT_FOR_COPY = 3;

	// the number of original claims that we need to have DIY'ly to return one
	private final int diyMinAuthenticCountForOriginal;

	/**
	 * A single ORIGINAL among the authenticable images is enough, provided no image was
	 * NOT_CHECKED and the copy threshold was not met.
	 */
	private static final int DEFAULT_DIY_MIN_AUTHENTIC_COUNT_FOR_ORIGINAL = 1;

	// maximum age of an accumulated image before it is dropped from the "same image accumulation sequence"
	private static final long MAX_IMAGE_AGE_IN_MS = 3 * 1000;

	/**
	 * Package-visible so the notifier runnable can reach it; when null, no notification is queued.
	 */
	final MultiImagesValidatorListener listener;

	// executor running the listener notifications
	private static final ExecutorService listenerExecutorService = Executors.newSingleThreadExecutor();

	// validators to use
	private final ImageStampQualityValidator stampQualityValidator;
	private final StampAuthenticatablenessValidator stampAuthenticabilityValidator;

	// the already accumulated images waiting for their comrades
    private List accumulatedImages = new LinkedList();
	/**
	 * Either 3 or 1; with 1, every image that passes quality is validated at once and the list is
	 * empty again between calls.
	 */
	private final int accumulationSize;

	/**
	 * Builds the default quality and authenticability validators from the project, decoder and
	 * accumulating flag; the same flag also picks a sequence length of 3 or 1.
	 */
	@Deprecated
	public static ImageValidator makeMultiImagesValidator(
			MultiImagesValidatorListener listener, NSProject project,
			MultiMonochromeDecoder2D decoder, boolean accumulating) {

		ImageStampQualityValidator stampQualityValidator = DefaultImageStampQualityValidator
				.makeDefaultImageStampQualityValidator(project, decoder,
						accumulating);

		StampAuthenticatablenessValidator stampAuthenticabilityValidator = DefaultAuthenticablenessValidator
				.create(accumulating);

        return new MultiImagesValidator(listener, stampQualityValidator,
				stampAuthenticabilityValidator, accumulating);
    }
    
    @Deprecated
	protected MultiImagesValidator(final MultiImagesValidatorListener listener,
			final ImageStampQualityValidator stampQualityValidator,
			final StampAuthenticatablenessValidator stampAuthenticabilityValidator,
			boolean accumulating) {
		this.stampQualityValidator = stampQualityValidator;

		this.stampAuthenticabilityValidator = stampAuthenticabilityValidator;
		this.listener = listener;

		this.accumulationSize = accumulating ? DEFAULT_ACCUMULATION_SIZE : 1;
		this.diyMinFakeCountForCopy = DEFAULT_DIY_MIN_FAKE_COUNT_FOR_COPY;
		this.diyMinAuthenticCountForOriginal = DEFAULT_DIY_MIN_AUTHENTIC_COUNT_FOR_ORIGINAL;
	}
    
    //////////////////////////////////////////////////////

	private static class AccumulatedImage {

		private final RGBImage image;
		private final ImageStampQualityReport report;
		private final long timestamp;

		AccumulatedImage(
			final RGBImage image,
			final ImageStampQualityReport report) {
			this.image = image;
			this.report = report;

			// capture time, used to expire old images from the sequence
			this.timestamp = System.currentTimeMillis();
		}

		final RGBImage getImage() {
			return this.image;
		}

		final ImageStampQualityReport getReport() {
			return this.report;
		}

		final long getTimestamp() {
			return this.timestamp;
		}
	}

	/**
	 * Per-sequence counters filled while walking the accumulated images; a fresh tally is made for
	 * each merged validation, so counts never carry over between sequences.
	 */
	private static class AntiCopyTally {
		/**
		 * Counts images the authenticability validator accepted, and is what gets written as the
		 * sequence image count metric.
		 */
		private int authenticCount = 0;
		private int originalCount = 0;
		private int copyCount = 0;
		private boolean withFailures = false;
		/**
		 * Set if any authenticable image's anti-copy status was NOT_CHECKED; it overrides all
		 * counts in determineAntiCopyResult.
		 */
		private boolean notChecked = false;
		/**
		 * One entry per authenticable image: its compact representation, the duration in brackets
		 * with "ms", then a semicolon.
		 */
		private StringBuilder summary =
				new StringBuilder();
		private long durationSum = 0L;
	}

	//////////////////////////////////////////////////////

    private ValidationReport accumulateAndTreatValidQualityImage(
			final AccumulatedImage accumulableTemp) {

		// The code text is the key for sequence same-ness, while the readable form is only passed
		// on in the in-progress report.
		final String code = accumulableTemp
				.getReport()
				.getDecodingReport()
				.getCode()
				.getText();

		final String displayableCode = accumulableTemp
				.getReport()
				.getDecodingReport()
				.getCode()
				.getReadableText();

		final long timestamp = accumulableTemp
				.getTimestamp();

		final Metrics metrics = accumulableTemp
				.getReport()
				.getMetrics();

		// Filtering runs before the add, so the new image is never compared with or expired
		// against itself, and a code change restarts the sequence with this image.
		filterAccumulatedImages(code, timestamp, metrics);

		accumulatedImages.add(accumulableTemp);

		// Example with a size of 3: after the second matching image the list holds 2, so the
		// report says 1 more is needed; the third image triggers the merged validation.
		if (accumulatedImages.size() < accumulationSize) {

			// we will have a new validation done when we have enough
			// images accumulated
			return new InProgressValidationReport(
					metrics,
					accumulationSize
							- accumulatedImages.size(),
					code,
					displayableCode,
					null);
		}

		try {
			// The listener is queued before the merged validation runs, so it may fire before this
			// call returns.
			notifyListenerWeAccumulatedEnoughImages();
			return validateAuthenticatablenessOnAccumulatedImages();

		} finally {
			// Clearing in finally empties the sequence even if validation throws, so the next
			// image always starts a new one.
			accumulatedImages.clear();
		}
	}

	/**
	 * Called only for authenticable images. COPY and ORIGINAL are counted while WITH_FAILURES and
	 * NOT_CHECKED only set flags; every result, whatever its status, adds to the summary and the
	 * duration sum.
	 */
	private void updateAntiCopyCounts(
			final AntiCopyChecker.AntiCopyCheckerResult antiCopyResult,
			final AntiCopyTally tally) {
		switch (antiCopyResult.getCopyStatus()) {

			case COPY:
				++tally.copyCount;
				break;

			case ORIGINAL:
				++tally.originalCount;
				break;

			case WITH_FAILURES:
				tally.withFailures = true;
				break;

			case NOT_CHECKED:
				tally.notChecked = true;
				break;

		}

		tally.summary.append(antiCopyResult.getCompactMetricRepresentation())
				.append("[")
				.append(antiCopyResult.getDuration())
				.append("ms];");

		tally.durationSum += antiCopyResult.getDuration();
	}

	/**
	 * Writes the tally into the metrics of the report about to be returned, so these values travel
	 * with that report.
	 */
	private void addMetrics(
			final Metrics metrics,
			final AntiCopyTally tally) {
		metrics.putNumber(
				AntiCopyChecker.MetricsKey.image_anticopy_sequence_image_count,
				tally.authenticCount);

		metrics.putText(
				AntiCopyChecker.MetricsKey.image_anticopy_sequence_summary,
				tally.summary.toString());

		metrics.putNumber(
				AntiCopyChecker.MetricsKey.image_anticopy_durations_sum,
				tally.durationSum);
	}

	/**
	 * Reuses the chosen image's decoding, sampling and stamp, but swaps in the sequence-wide
	 * anti-copy result and the selected OCR report. OCR metrics and the status name are put into
	 * the chosen report's metrics, which the new report is built with.
	 */
	private ValidImageReport makeValidImageReport(
			final ValidImageReport selectedValidImageReport,
			final AntiCopyChecker.AntiCopyCheckerResult synthesisedAntiCopyResult,
			final OcrReport selectedComparedOcrReport) {
		final Metrics multiImageMetrics = selectedValidImageReport.getMetrics();

		if (selectedComparedOcrReport != null) {
			multiImageMetrics.putMetrics(selectedComparedOcrReport.getMetrics());
		}

		final String antiCopyStatusName = synthesisedAntiCopyResult.getCopyStatus().name();
		multiImageMetrics.putText(
				AntiCopyChecker.MetricsKey.image_anticopy_result_status,
				antiCopyStatusName);

		return new ValidImageReport(
				multiImageMetrics,
				selectedValidImageReport.getDecodingReport(),
				selectedValidImageReport.getSamplingReport(),
				selectedValidImageReport.getStamp(),
				synthesisedAntiCopyResult,
				selectedComparedOcrReport
		);
	}

	/**
	 * Checks in fixed priority: any NOT_CHECKED, then the copy threshold, then the original
	 * threshold, then any failure, else NOT_CHECKED. Example with thresholds 3 and 1: statuses
	 * ORIGINAL, COPY, COPY give copyCount 2 and originalCount 1, so the result is ORIGINAL.
	 */
	private AntiCopyChecker.AntiCopyCheckerResult determineAntiCopyResult(
			final String decodedCode,
			final AntiCopyTally tally) {

		AntiCopyChecker.AntiCopyCheckerResult antiCopyResult = null;

		if (tally.notChecked) {

			antiCopyResult =
					AntiCopyChecker.AntiCopyCheckerResult.NOT_CHECKED_RESULT;

		} else if (tally.copyCount >= diyMinFakeCountForCopy) {

			antiCopyResult =
					new AntiCopyChecker.AntiCopyCheckerResult(
							decodedCode,
							AntiCopyChecker.CopyStatus.COPY,
							"",
							0.0f,
							0.0f,
							"");

		} else if (tally.originalCount >= diyMinAuthenticCountForOriginal) {

			antiCopyResult =
					new AntiCopyChecker.AntiCopyCheckerResult(
							decodedCode,
							AntiCopyChecker.CopyStatus.ORIGINAL,
							"",
							0.0f,
							0.0f,
							"");

		} else if (tally.withFailures) {

			// Failures are reported only when no image was NOT_CHECKED and neither threshold was
			// reached.
			antiCopyResult =
					new AntiCopyChecker.AntiCopyCheckerResult(
							decodedCode,
							new CopyCheckFailure(this),
							"");

		} else {

			// no conclusive anti-copy result in the sequence
			antiCopyResult =
					AntiCopyChecker.AntiCopyCheckerResult.NOT_CHECKED_RESULT;

		}

		return antiCopyResult;
	}

	/**
	 * Ensures the accumulated images correspond to the
	 * current image, and that they aren't too old (older than
	 * MAX_IMAGE_AGE_IN_MS), otherwise removes some or all of them from
	 * accumulatedImages so that the treatment can continue with up to date
	 * images.
	 *
	 * @param decodedCode the current image's decoded code
	 * @param imageTimestamp the current image's timestamp
	 * @param imageMetrics the current image's metrics
	 */
	private void filterAccumulatedImages(
			final String decodedCode,
			final long imageTimestamp,
			final Metrics imageMetrics) {

		// Comparing with the first image is enough because any code change empties the list, so
		// all stored images share one code text.
		if (accumulatedImages.size() > 0
				&& !isSameCode(
				decodedCode,
				(AccumulatedImage) accumulatedImages.get(0))) {

			// the current image is probably a new one

			accumulatedImages.clear();
		}

		for (final Iterator i = accumulatedImages.iterator(); i.hasNext();) {

			final AccumulatedImage thisImage =
					(AccumulatedImage) i.next();

			// Example: stored images taken at 0 and 3500 ms and a new one at 3600 ms; the first is
			// 3600 ms old and is dropped, the second is 100 ms old and is kept.
			if (imageTimestamp - thisImage.getTimestamp() > MAX_IMAGE_AGE_IN_MS) {

				// this image is too old, remove it

				i.remove();
			}
		}
	}

	/**
	 * Uses exact equality of the decoded text, not of the readable text.
	 */
	private boolean isSameCode(
			final String decodedCode,
			final AccumulatedImage accumulatedImage) {
		return decodedCode.equals(
				accumulatedImage.getReport().getDecodingReport().getCode().getText());
	}

	/**
	 * Notifies the listener, asynchronously, that enough images were accumulated.
	 */
    private void notifyListenerWeAccumulatedEnoughImages() {

        // The executor is static and single-threaded, so notifications from all validators run one
        // at a time, in submission order, off the calling thread.
        if (listener != null) {

            listenerExecutorService.execute(new EnoughImagesNotifier(this));
        }
    }

	/**
	 * Reads the Dirac focus value stored as text in the metrics; an absent value counts as 0, and
	 * non-numeric text makes Float.parseFloat throw NumberFormatException.
	 */
	private float getSharpness(Metrics metrics) {
		String diracFocusText =
				metrics.get(
						DiracSharpnessChecker.MetricsKey
								.image_check_sharpness_dirac_result_focus
				);

		if (diracFocusText == null) {
			return 0.0f;
		}

		return Float.parseFloat(diracFocusText);

	}

	private boolean isBetter(final ValidImageReport candidate, final ValidImageReport currentBest) {

		// The >= lets a later image with equal sharpness replace an earlier one, and the first
		// valid report always wins against null.
		return (currentBest == null)
				|| getSharpness(candidate.getMetrics()) >= getSharpness(currentBest.getMetrics());
	}

	/**
	 * Runs the authenticability validator on each accumulated image in arrival order, keeping the
	 * sharpest valid report and the last invalid one. A valid report, if any, wins and gets the
	 * sequence-wide anti-copy result, the chosen OCR report and the diagnostics; otherwise the
	 * last invalid report is returned with the tally metrics.
	 */
	private ValidationReport validateAuthenticatablenessOnAccumulatedImages()  {

		AntiCopyTally antiCopyTally = new AntiCopyTally();
		List ocrReports = new ArrayList();
		// Diagnostics from every image that has an OCR report, valid or not, are joined with
		// semicolons and wrapped in double quotes.
		StringBuilder accumulatedOcrDiagnostics = new StringBuilder("\"");

		ValidImageReport selectedValidImageReport = null;
		InvalidImageReport selectedInvalidImageReport = null;

		for (Iterator i = accumulatedImages.iterator(); i.hasNext();) {

			final AccumulatedImage accumulatedImage =
					(AccumulatedImage) i.next();

			final ValidationReport imageValidationReport =
					stampAuthenticabilityValidator.validate(
							accumulatedImage.getImage(),
							accumulatedImage.getReport());

			if (imageValidationReport.isAuthenticable()) {

				++antiCopyTally.authenticCount;

				ValidImageReport validImageReport =
						(ValidImageReport) imageValidationReport;

				if (isBetter(validImageReport, selectedValidImageReport)) {
					selectedValidImageReport = (ValidImageReport) imageValidationReport;
				}

				updateAntiCopyCounts(
						validImageReport.getAntiCopyResult(),
						antiCopyTally);

			} else {

				// Each invalid report overwrites the previous one, so the last invalid image is
				// kept.
				selectedInvalidImageReport =
						(InvalidImageReport) imageValidationReport;
			}

			final OcrReport ocrReport = imageValidationReport.getOcrReport();

			if (ocrReport != null) {
				ocrReports.add(ocrReport);
				accumulatedOcrDiagnostics
						.append(ocrReport.getDescription())
						.append(";");
			}
		}

		accumulatedOcrDiagnostics.append("\"");

		if (selectedValidImageReport != null) {

			final OcrReport selectedComparedOcrReport = getBestOcrReport(ocrReports);

			// The anti-copy name from the chosen image's own result is passed as the first
			// argument of the synthesised result.
			final AntiCopyChecker.AntiCopyCheckerResult synthesisedAntiCopyResult =
					determineAntiCopyResult(
							selectedValidImageReport
									.getAntiCopyResult()
									.getAnticopyName(),
							antiCopyTally);

            final ValidImageReport validImageReport =
					makeValidImageReport(
							selectedValidImageReport,
							synthesisedAntiCopyResult,
							selectedComparedOcrReport);

            addMetrics(
					validImageReport.getMetrics(),
					antiCopyTally);

			validImageReport.getMetrics().putText(
            		OcrMetrics.image_ocr_result_diagnostics_sequence,
					accumulatedOcrDiagnostics.toString());

            return validImageReport;

        } else if (selectedInvalidImageReport != null) {

			addMetrics(
					selectedInvalidImageReport.getMetrics(),
					antiCopyTally);

			return selectedInvalidImageReport;
        }
 		
        // Reached only if the list is empty, which the caller rules out by adding the current
        // image before validating.
        throw new RuntimeException("Impossible result: out of " +
        		accumulatedImages.size() + 
        		" accumulated images, we should have at least one valid or one invalid");

    }

	/**
	 * Starts from the last report and its confidence, then replaces it only with a successful
	 * report of strictly higher confidence, so the last report is returned, even if unsuccessful,
	 * when none beats it. Example: 80 (successful) then 60 (last) gives the 80 report; an empty
	 * list gives null.
	 */
	private OcrReport getBestOcrReport(List ocrReports) {

    	OcrReport result = null;

    	if(ocrReports.size() > 0) {
			result = (OcrReport) ocrReports.get(ocrReports.size() - 1);
		}

		int bestConfidence = result != null ? result.getConfidence() : 0;

    	for(Iterator i = ocrReports.iterator(); i.hasNext();) {

    		OcrReport candidateReport = (OcrReport) i.next();

    		if(candidateReport.isSuccessful() && candidateReport.getConfidence() > bestConfidence) {
				bestConfidence = candidateReport.getConfidence();
				result = candidateReport;
			}
        }

        return result;
    }

    @Override
	protected ValidationReport doValidate(
			final RGBImage image) {

		// check for all the quality checkers (mandatory)

		final ImageStampQualityReport imageStampQualityReport =
				stampQualityValidator.validate(image);

		// A quality failure returns at once and leaves the accumulated list untouched, so a bad
		// frame neither counts toward nor resets the sequence.
		if (imageStampQualityReport.hasFailed()) {

			// invalid image with just the ImageStampQualityValidator
			// failures and metrics so far, and no further detailed authenticability
			// validation step

			return new InvalidImageReport(
					imageStampQualityReport.getFailures(),
					imageStampQualityReport.getMetrics(),
					imageStampQualityReport.getCodeTextIfAny(),
					imageStampQualityReport.getDisplayableCodeTextIfAny(),
					null);
						
		} else {

			// The capture timestamp is taken here, after quality validation, and is the time the
			// age filter compares.
			final AccumulatedImage accumulableTemp = new AccumulatedImage(
					image,
					imageStampQualityReport);

			// now it's time to try to accumulate this image or work
			// with previously accumulated ones

			return accumulateAndTreatValidQualityImage(accumulableTemp);

		}
	}
}
