/*
 * Contract for anticopy checkers that judge a stamp image to be an original or a copy, together
 * with the result type they return and the metric keys it fills. The result extends CheckerResult
 * and writes into its inherited Metrics. Each constructor stores the status metric.
 * completeMetrics later adds the checker name, diagnostic, score, threshold, duration and the area
 * summaries, and a second call to it throws. getDuration reads back the duration that
 * completeMetrics stored.
 */
package com.lorriria.ns.stamp;

import com.lorriria.gs.gems.codec.irma.DiyReport;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.DecodingReport;

import java.util.ArrayList;
import java.util.List;

public interface AntiCopyChecker {

	/**
	 * Checks whether the given stamp image is an original or a copy.
	 */
	AntiCopyCheckerResult check(RGBImage rgbHologramImage, Stamp stamp, DecodingReport decodingReport);

	String getAntiCopyName();

	/**
	 * Outcome of one check for one hologram area, which can also carry the results of every area
	 * in the same check.
	 */
	public class AntiCopyCheckerResult extends CheckerResult {

		/**
		 * A single shared instance, so one completeMetrics call on it anywhere makes every later
		 * call throw; setAllAreasResults on it also changes it for all users.
		 */
		public final static AntiCopyCheckerResult NOT_CHECKED_RESULT = new AntiCopyCheckerResult("n/a", CopyStatus.NOT_CHECKED);

		private final String anticopyName;
		private final String areaName;
		/**
		 * Boxed so it can be null, in which case the compact representation omits the score part.
		 */
		private final Float score;
		private final Float scoreThreshold;
		private final String diagnostic;
		private DiyReport gsDiyReport;
		private CopyStatus copyStatus = CopyStatus.NOT_CHECKED;
		private boolean alreadyCompletedMetrics = false;
		/**
		 * Empty by default, so the all-areas summary is "[]" until setAllAreasResults supplies a
		 * list.
		 */
		private List<AntiCopyCheckerResult> allAreasCopyResults = new ArrayList<>();

		public AntiCopyCheckerResult(String anticopyName, CopyStatus copyStatus, String areaName, Float score, Float scoreThreshold, String diagnostic) {
			super();
			// Setting the status also writes the status metric, so the metric exists as soon as
			// the object is built.
			this.setCopyStatus(copyStatus);
			this.anticopyName = anticopyName;
			this.areaName = areaName;
			this.score = score;
			this.scoreThreshold = scoreThreshold;
			this.diagnostic = diagnostic;
		}

		/**
		 * Builds a failed result: the failure goes into the non-anticopy failure set, the status
		 * becomes WITH_FAILURES, both scores are zero and the diagnostic is the failure's text.
		 */
		public AntiCopyCheckerResult(final String anticopyName, final CheckFailure checkFailure, final String areaName) {
			super();
			this.addFailure(checkFailure);
			this.setCopyStatus(CopyStatus.WITH_FAILURES);
			this.anticopyName = anticopyName;
			this.areaName = areaName;
			this.score = 0f;
			this.scoreThreshold = 0f;
			this.diagnostic = checkFailure.toString();
		}

		public AntiCopyCheckerResult(String anticopyName, CopyStatus copyStatus) {
			this(anticopyName, copyStatus, "", 0f, 0f, "");
		}

		public AntiCopyCheckerResult(String anticopyName, CopyStatus copyStatus, String diagnostic) {
			this(anticopyName, copyStatus, "", 0f, 0f, diagnostic);
		}

		public String getAnticopyName() {
			return this.anticopyName;
		}

		/**
		 * Every status change passes through here, keeping the field and the status metric equal.
		 */
		private void setCopyStatus(CopyStatus copyStatus) {
			this.copyStatus = copyStatus;
			getMetrics().putText(MetricsKey.image_anticopy_result_status, copyStatus.name());
		}

		public CopyStatus getCopyStatus() {
			return this.copyStatus;
		}

		public String getCompactMetricRepresentation() {
			// Failed results show the failure set instead of status and score. Otherwise, area
			// "top" with ORIGINAL, score 0.8 and threshold 0.5 gives "top:ORIGINAL(0.8/0.5)", and
			// a null score leaves out the parenthesis.
			if (getCopyStatus() == CopyStatus.WITH_FAILURES) {
				return this.areaName + ":" + getCheckFailures().toString();
			} else {
				return this.areaName + ":" + this.copyStatus.name() + (this.score != null ? ("(" + this.score + "/" + this.scoreThreshold + ")") : "");
			}
		}

		public String getAreaName() {
			return this.areaName;
		}

		public Float getScore() {
			return this.score;
		}

		public String getDiagnostic() {
			return this.diagnostic;
		}

		public Float getScoreThreshold() {
			return this.scoreThreshold;
		}

		public long getDuration() {
			// Not-checked results report 0; any other status parses the duration metric, which
			// only completeMetrics writes, so that call must come first.
			return getCopyStatus() != CopyStatus.NOT_CHECKED ? Long.parseLong(this.getMetrics().get(MetricsKey.image_anticopy_duration)) : 0;
		}

		/**
		 * Sets result of anticopy for all hologram areas
		 *
		 * @param allAreasCopyResult the AntiCopyCheckerResult for every hologram area
		 */
		public void setAllAreasResults(List<AntiCopyCheckerResult> allAreasCopyResult) {
			// Keeps the given list object itself, so later changes to it appear in the all-areas
			// summary.
			this.allAreasCopyResults = allAreasCopyResult;
		}

		public List<AntiCopyCheckerResult> getAllAreasResults() {
			return this.allAreasCopyResults;
		}

		public String getAllCompactMetricsRepresentation() {
			StringBuilder sb = new StringBuilder("[");
			// Joins each area's compact form with semicolons inside brackets; two areas give
			// "[a:COPY(0.2/0.5);b:ORIGINAL(0.7/0.5)]".
			for (int i = 0; i < allAreasCopyResults.size(); i++) {
				if (i > 0) {
					sb.append(";");
				}
				sb.append(allAreasCopyResults.get(i).getCompactMetricRepresentation());
			}
			sb.append("]");
			return sb.toString();
		}

		/**
		 * Sets the diy report.
		 */
		public void setGsDiyReport(DiyReport result) {
			this.gsDiyReport = result;
		}

		/**
		 * Gets the diy report.
		 */
		public DiyReport getGsDiyReport() {
			return gsDiyReport;
		}

		public void completeMetrics(long decodingStartMillisec) {
			// The flag makes a second call throw instead of overwriting the recorded metrics.
			if (alreadyCompletedMetrics){
				throw new RuntimeException("Design error, calling twice completeMetrics");
			}
			alreadyCompletedMetrics=true;

			Metrics metrics = getMetrics();
			metrics.putText(MetricsKey.image_anticopy_config_checker, this.anticopyName);
			metrics.putText(MetricsKey.image_anticopy_result_diagnostic, this.diagnostic);
			metrics.putNumber(MetricsKey.image_anticopy_result_score, this.getScore());
			metrics.putNumber(MetricsKey.image_anticopy_config_minScore, this.getScoreThreshold());
			// Elapsed time since the caller's start timestamp; a start taken 1200 ms earlier
			// stores 1200.
			metrics.putNumber(MetricsKey.image_anticopy_duration, System.currentTimeMillis() - decodingStartMillisec);

			// The all-areas summary comes from the list given to setAllAreasResults, and this
			// result's own compact form is stored as the best-area summary.
			metrics.putText(MetricsKey.image_anticopy_allAreas_summary, this.getAllCompactMetricsRepresentation());
			metrics.putText(MetricsKey.image_anticopy_bestArea_summary, this.getCompactMetricRepresentation());
		}
	}

	/**
	 * Check outcome; WITH_FAILURES is what the failure constructor sets.
	 */
	enum CopyStatus {
		NOT_CHECKED, ORIGINAL, COPY, WITH_FAILURES
	}

	/**
	 * Metric keys with readable descriptions; the result class here writes the status, score,
	 * duration, both area summaries, checker, minScore and diagnostic keys.
	 */
	enum MetricsKey implements Metrics.Key{

		image_anticopy_result_status("Result of anticopy checker [NOT_CHECKED | ORIGINAL | COPY | WITH_FAILURES]")
		, image_anticopy_result_score("Best score of anticopy on all areas")
		, image_anticopy_duration("Duration of anticopy check (latest one if several images are used) [ms]")

		, image_anticopy_allAreas_summary("List of individual anticopy results for all areas. Format: [areaName:Result(score/threshold);..(repeated)]")
		, image_anticopy_bestArea_summary("Anticopy result for best area. Format: [areaName:Result(score/threshold)]")

		// config:
		,image_anticopy_config_checker("Algorithm used for anticopy")
		,image_anticopy_config_dualPeak ("Were peaks evaluated in two magnitude spectrum quadrants by the FFT anticopy checker")
		, image_anticopy_config_minScore("Threshold score used to evaluate anticopy")

		, image_anticopy_result_diagnostic("Diagnostic of the failure")

		,image_anticopy_durations_sum("Sum of duration of all anticopy checks [ms]")
		, image_anticopy_sequence_summary("Sequence of individual anticopy results. Format: areaName:Result(score/threshold)[duration];..(repeated)")
		, image_anticopy_sequence_image_count("Nr of authenticatable images used for anticopy result")

		// Result of each individual checker
		, image_anticopy_result_status_c("Result of CChecker [NOT_CHECKED | ORIGINAL | COPY | WITH_FAILURES]")
		, image_anticopy_result_score_c("Score of CChecker [int]")
		, image_anticopy_config_minScore_c("Threshold score used to evaluate CChecker")
		, image_anticopy_result_status_e("Result of EChecker [NOT_CHECKED | ORIGINAL | COPY | WITH_FAILURES]")
		, image_anticopy_result_score_e("Score of EChecker [int]")
		, image_anticopy_config_minScore_e("Threshold score used to evaluate EChecker")
		, image_anticopy_global_result_status("Global result of all anticopy checks (FFT + EChecker + CChecker) [NOT_CHECKED | ORIGINAL | COPY | WITH_FAILURES]")
		, image_anticopy_global_duration("Duration of all anticopy checks (FFT + EChecker + CChecker) [ms]")
	;

		private final String description;

		MetricsKey(String description) {
			this.description = description;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}
}
