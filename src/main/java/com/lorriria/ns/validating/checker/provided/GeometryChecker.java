/*
 * Measures how far the four decoded corners of a code stray from an undistorted rectangle, and
 * fails when that deviation exceeds a configured maximum. checkPerspectiveDeformation reads the
 * limit from the stamp's validator configuration, chosen through the resultant flag given at
 * construction, and takes the corner coordinates from the decoding report. It fills a new
 * CheckerResult with the failure, the limit, the measured deformation and the elapsed time.
 */
package com.lorriria.ns.validating.checker.provided;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.stamp.Stamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeometryChecker {

	private static final Logger LOGGER = LoggerFactory.getLogger(GeometryChecker.class.getName());

	public enum Reason implements CheckFailure {
		GEOMETRY_NOT_FLAT_ENOUGH
	}

	/**
	 * Passed to getResultantMaxPerspective to pick which configured limit applies, and fixed for
	 * the checker's lifetime.
	 */
	private final boolean resultant;

	public GeometryChecker(final boolean resultant) {
		this.resultant = resultant;
	}

	public final CheckerResult checkPerspectiveDeformation(final Stamp stamp,
			final DecodingReport dreport) {

		final long begin = System.currentTimeMillis();


		final float configMaxDeformation = stamp.getValidatorConfiguration().getSymbolValidation().getGeometryCheck()
				.getResultantMaxPerspective(resultant);

		final CheckerResult result = new CheckerResult();

		final FloatDimension codeSizeMM = stamp.getGeometry().getCodeSizeMillis();
		final float[] topLeft = dreport.getXYTopLeftCorner();
		final float[] topRight = dreport.getXYTopRightCorner();
		final float[] bottomLeft = dreport.getXYBottomLeftCorner();
		final float[] bottomRight = dreport.getXYBottomRightCorner();

		// Each side length is divided by the code's physical width or height in mm, so an
		// undistorted code that is not square still gives four equal ratios.
		float top = (float) Math.hypot(topLeft[0] - topRight[0], topLeft[1] - topRight[1]) / codeSizeMM.getWidth();
		float bottom = (float) Math.hypot(bottomLeft[0] - bottomRight[0], bottomLeft[1] - bottomRight[1])
				/ codeSizeMM.getWidth();
		float left = (float) Math.hypot(topLeft[0] - bottomLeft[0], topLeft[1] - bottomLeft[1]) / codeSizeMM.getHeight();
		float right = (float) Math.hypot(topRight[0] - bottomRight[0], topRight[1] - bottomRight[1])
				/ codeSizeMM.getHeight();

		// Deformation is the largest ratio divided by the smallest, minus one, scaled by 1000. For
		// example, ratios of 10.0, 10.0, 10.0 and 10.2 give (10.2 / 10.0 - 1) * 1000 = 20.
		final float mini = Math.min(Math.min(Math.min(top, bottom), left), right);
		final float deformation = (Math.max(Math.max(Math.max(top, bottom), left), right) / mini - 1)
				* 1000.0f;

		LOGGER.debug("mixcheck: Perspective Deformation=" + deformation);

		// The comparison is strict, so a deformation exactly equal to the limit passes.
		if (deformation > configMaxDeformation) {
			result.addFailure(Reason.GEOMETRY_NOT_FLAT_ENOUGH);
		}

		// -> metrics
		result.getMetrics().putNumber(MetricsKey.image_check_perspectiveDeformation_config_maxDeformation,
				configMaxDeformation);

		result.getMetrics().putNumber(MetricsKey.image_check_perspectiveDeformation_result_deformation, deformation);

		result.getMetrics().putDurationSince(MetricsKey.image_check_perspectiveDeformation_duration, begin);
		// <- metrics

		return result;
	}

	public enum MetricsKey implements Metrics.Key {
		image_check_perspectiveDeformation_duration("Duration of perspective deformation measure, in ms"),

		image_check_perspectiveDeformation_config_maxDeformation("Config: Max value of perspective deformation"),

		image_check_perspectiveDeformation_result_deformation("Result: Measured value of perspective deformation");

		private MetricsKey(String description) {
			this.description = description;
		}

		private final String description;

		@Override
		public final String getDescription() {
			return description;
		}
	}
}
