/*
 * Template for validators. validate times the subclass's doValidate, then adds device, build and
 * image metrics to the returned report's metrics. It records the elapsed duration last, so the
 * duration also covers that metrics work.
 */
package com.lorriria.ns.validating;

import com.lorriria.ns.hardware.ReadingDevice;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.ValidationReport;

abstract class BaseImageValidator implements ImageValidator {

	protected abstract ValidationReport doValidate(RGBImage image);

	@Override
	public ValidationReport validate(
		ReadingDevice device,
		RGBImage image) {

		final long startTime = System.currentTimeMillis();

		// doValidate must return a report with metrics, since every later step writes into them.
		final ValidationReport validationReport = doValidate(image);

		MetricsTools.INSTANCE.addReadingDeviceToMetrics(
				device,
				validationReport
						.getMetrics());

		MetricsTools.INSTANCE.addBuildInfoToMetrics(
				validationReport
						.getMetrics());

		MetricsTools.INSTANCE.addImageMetricsToMetrics(
				image.getImageMetrics(),
				validationReport
						.getMetrics());

		validationReport
				.getMetrics()
				.putDurationSince(
						ImageValidationMetricsKey
								.image_processing_duration,
						startTime);

		return validationReport;
	}
}
