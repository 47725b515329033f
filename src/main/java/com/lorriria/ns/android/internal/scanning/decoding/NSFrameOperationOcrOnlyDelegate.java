/*
 * Reads text by OCR from camera frames and reports a reading only after the same text has repeated
 * enough times. The constructor looks up a dedicated stamp to build the OCR checker and the
 * confirmation count. Without that stamp, every frame gets an "INVALID OCR CONFIG" no-code report.
 * For each frame, doTreatFrame calls decodeFrame, which picks a region of interest and a rotation,
 * runs the checker and passes the result to buildReport. buildReport keeps a short list of recent
 * texts across calls, so the outcome for a frame depends on the frames treated before it.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.gssd.ssavp.scanner2.internal.FrameCaptureMetadataImpl;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.internal.parameters.SmartActions;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandler;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.scanner.OcrRoiTool;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.hardware.ReadingDevice;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.transform.Rotator;
import com.lorriria.ns.ocr.config.OcrConfigForStamp;
import com.lorriria.ns.reports.OcrReport;
import com.lorriria.ns.stamp.ImageStampQualityValidator;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validating.ImageValidator;
import com.lorriria.ns.validating.checker.provided.ExposureChecker;
import com.lorriria.ns.validating.ocr.OcrChecker;
import com.lorriria.ns.validating.ocr.OcrCheckerFactory;
import com.lorriria.ssavp.logger.Logger;

import java.util.LinkedList;

public class NSFrameOperationOcrOnlyDelegate extends AbstractFrameOperation {
	private static final String TAG2 = NSFrameOperationOcrOnlyDelegate.class.getSimpleName();

	/** null if configuration is invalid */
	private final OcrChecker ocrChecker;

	/** number of identical recent texts needed to confirm a reading */
	private final int confirmationsNr;

	/** state */
	private final LinkedList<String> recentTexts = new LinkedList<>();

	/** cache */
	private final ExposureChecker exposureChecker;

	/**
	 * Both final fields are set on each branch. When the stamp lookup returns null, ocrChecker is
	 * null and confirmationsNr is 0, and doTreatFrame never reaches the OCR path.
	 */
	public NSFrameOperationOcrOnlyDelegate(
			Context context,
			DeviceCapabilities deviceCapabilities,
			NSProjectConfigHandler projectConfigHandler,
			DecodingTimeDelegate decodingTimeDelegate) {
		super(context, deviceCapabilities, projectConfigHandler, decodingTimeDelegate, null);
		final Stamp stamp = projectConfigHandler.getNsProject().getStampProvider().getStamp("---HRC_ONLY---");
		if (stamp == null) {
			this.ocrChecker = null;
			this.confirmationsNr = 0;
		} else {
			// The checker and the confirmation count are read from the same stamp configuration,
			// so they always match each other.
			final OcrConfigForStamp ocrConfig = stamp.getValidatorConfiguration().getOcrConfigForStamp();
			this.ocrChecker = OcrCheckerFactory.INSTANCE.makeOcrChecker(ocrConfig);
			this.confirmationsNr = ocrConfig.getConfirmationsNr();
		}
		// cache
		this.exposureChecker = new ExposureChecker();
	}

	@Override
	public NSFrameOperationReport doTreatFrame(RGBImage image, FrameCaptureMetadata frameCaptureMetadata) {
		// A missing stamp shows up on every frame as a no-code report with a fixed diagnostic, not
		// as an exception. That report carries NULL_FRAME_CAPTURE_METADATA instead of the frame's
		// own metadata.
		if (this.ocrChecker == null) {
			// return early in case of invalid configuration
		    final Metrics metrics = new Metrics();
			return makeNoCodeReport(metrics, "INVALID OCR CONFIG", NULL_FRAME_CAPTURE_METADATA);
		}
		return decodeFrame(image, frameCaptureMetadata);
	}

	/**
	 * Times the OCR run and adds device details to the metrics. The finally block runs whether
	 * decode returns or throws, so the duration and device info are written even when an exception
	 * then propagates to the caller.
	 */
	private NSFrameOperationReport decodeFrame(RGBImage image, FrameCaptureMetadata frameCaptureMetadata) {
		final Metrics metrics = new Metrics();
		final long recognitionStartTime = System.currentTimeMillis();

		try {
			// The region of interest depends only on the frame's width and height.
			final IntRectangle ocrRoi =
					OcrRoiTool.INSTANCE.getOcrRoi(image.getWidth(), image.getHeight());
			final Rotator.CardinalRotation rotation = getSensorRotation(frameCaptureMetadata);

			final OcrReport ocrReport = ocrChecker.decode(image, ocrRoi, rotation);
			return buildReport(ocrReport, metrics, frameCaptureMetadata);
		} finally {
			putDeviceInfoToMetrics(getReadingDevice(), metrics);
			metrics.putDurationSince(ImageStampQualityValidator.ImageStampQualityValidationMetricsKey.image_decoding_duration, recognitionStartTime);
		}
	}

	/**
	 * Maps the camera sensor orientation to the rotation passed to the OCR checker. Only Camera2
	 * metadata that has characteristics can change the default. A sensor orientation of 270 gives
	 * ROTATION_CCW_90. An orientation of 90, 0 or 180, a missing value, missing characteristics or
	 * any other metadata type gives ROTATION_CW_90.
	 */
	private Rotator.CardinalRotation getSensorRotation(FrameCaptureMetadata frameCaptureMetadata) {
		Rotator.CardinalRotation rotation;
		if (frameCaptureMetadata instanceof FrameCaptureMetadataImpl) {
			FrameCaptureMetadataImpl frameCaptureMetadataImpl = (FrameCaptureMetadataImpl) frameCaptureMetadata;
			if (frameCaptureMetadataImpl.getCameraCharacteristics() != null) {
				Integer orientation = frameCaptureMetadataImpl.getCameraCharacteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
				if (orientation == null) {
					rotation = Rotator.CardinalRotation.ROTATION_CW_90;
				} else if (orientation == 90) {
					rotation = Rotator.CardinalRotation.ROTATION_CW_90;
				} else if (orientation == 270) {
					rotation = Rotator.CardinalRotation.ROTATION_CCW_90;
				} else {
					rotation = Rotator.CardinalRotation.ROTATION_CW_90;
				}
				// The logged orientation may be null.
				Logger.d(TAG2, "orientation = " + orientation);
			} else {
				rotation = Rotator.CardinalRotation.ROTATION_CW_90;
			}
		} else {
			rotation = Rotator.CardinalRotation.ROTATION_CW_90;
		}
		return rotation;
	}

	/**
	 * There are three outcomes. A null or failed OCR report gives a no-code report with its
	 * description, or an empty one when the report is null. A successful text that already matches
	 * at least confirmationsNr stored texts gives a decoded report and empties the history.
	 * Otherwise the text is stored and a no-code report is returned. The matches are counted
	 * before the current text is stored, so with confirmationsNr 2 the text must be read on three
	 * frames: 0 matches, then 1, then 2. With confirmationsNr 0, the first successful reading is
	 * confirmed at once.
	 */
	private NSFrameOperationReport buildReport(OcrReport ocrReport, Metrics metrics, FrameCaptureMetadata frameCaptureMetadata) {
		if (ocrReport == null || !ocrReport.isSuccessful()) {
			if (ocrReport != null) {
				metrics.putMetrics(ocrReport.getMetrics());
				return makeNoCodeReport(metrics, ocrReport.getDescription(), frameCaptureMetadata);
			}
			return makeNoCodeReport(metrics, "", frameCaptureMetadata);
		}
		metrics.putMetrics(ocrReport.getMetrics());
		// Every successful reading is recorded with the timing delegate, whether or not it ends up
		// confirmed.
		getDecodingTimeDelegate().recordText(ocrReport.getText());

		final int matchCount = countRecentMatches(ocrReport);

		if (matchCount >= confirmationsNr) {
			// After a confirmation, the next confirmation of the same text has to build up its
			// matches again from an empty list.
			clearRecentTexts();
			ImageValidator.MetricsTools.INSTANCE.addReadingDeviceToMetrics(getReadingDevice(), metrics);
			ImageValidator.MetricsTools.INSTANCE.addBuildInfoToMetrics(metrics);
			return makeDecodedOnlyReport(ocrReport, metrics, frameCaptureMetadata);
		}

		addRecentText(ocrReport);
		// This no-code report carries the OCR report's own metrics rather than the metrics object
		// built in decodeFrame.
		return makeNoCodeReport(ocrReport.getMetrics(), ocrReport.getDescription(), frameCaptureMetadata);
	}

	private void clearRecentTexts() {
		recentTexts.clear();
	}

	/**
	 * The newest text goes to the front. Once the list reaches 6 entries the oldest is dropped, so
	 * at most 5 texts are kept: with 5 stored, a sixth makes 6 and one is removed. Duplicates stay
	 * in the list, because countRecentMatches counts each copy.
	 */
	private void addRecentText(OcrReport ocrReport) {
		recentTexts.addFirst(ocrReport.getText());
		if (recentTexts.size() >= 6) {
			recentTexts.removeLast();
		}
	}

	/**
	 * Uses String.equals, so a match needs the exact same characters, including case and
	 * whitespace.
	 */
	private int countRecentMatches(OcrReport ocrReport) {
		int matches = 0;
		for (String recentText : recentTexts) {
			if (recentText.equals(ocrReport.getText())) {
				matches++;
			}
		}
		return matches;
	}

	/**
	 * Builds the HRC_FOUND_ONLY_DECODED report. The OCR text goes into the hrc slot, both code
	 * text fields are empty strings and no analysis image is attached.
	 */
	private NSFrameOperationReport makeDecodedOnlyReport(OcrReport ocrReport, Metrics metrics, FrameCaptureMetadata frameCaptureMetadata) {
		return new NSFrameOperationReport(
				getProjectName(),
				getConfigVariantHolder(),
				NSScanningFeedback.NSScanningQualification.HRC_FOUND_ONLY_DECODED,
				createFrameMetrics(metrics, frameCaptureMetadata, false, false, null),
				"",
				"",
				NSScanningReport.DIYStatus.NOT_APPLICABLE,
				ocrReport.getText(),
				frameCaptureMetadata,
				null,
				ocrReport.getDiagnostics(),
				ocrReport.getDescription(),
				SmartActions.INSTANCE.doesAllowAsynchronouslySendingImages());
	}

	/**
	 * Builds the NO_CODE_FOUND report. hrc is null, which the report reads as HRC not tried. The
	 * same description serves as both the diagnostic and the HRC debug description.
	 */
	private NSFrameOperationReport makeNoCodeReport(Metrics metrics, String diagnosticDescription, FrameCaptureMetadata frameCaptureMetadata) {
		return new NSFrameOperationReport(
				getProjectName(),
				getConfigVariantHolder(),
				NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND,
				createFrameMetrics(metrics, frameCaptureMetadata, false, false, null),
				null,
				null,
				NSScanningReport.DIYStatus.NOT_APPLICABLE,
				null,
				frameCaptureMetadata,
				null,
				diagnosticDescription,
				diagnosticDescription,
				SmartActions.INSTANCE.doesAllowAsynchronouslySendingImages());
	}

	/**
	 * With a null reading device, the metrics are left unchanged.
	 */
	private void putDeviceInfoToMetrics(ReadingDevice readingDevice, Metrics metrics) {
		if(readingDevice != null) {
			metrics.putText(ImageValidator.ImageValidationMetricsKey.scanning_device_os_name, readingDevice.getOsName());
			metrics.putText(ImageValidator.ImageValidationMetricsKey.scanning_device_model, readingDevice.getModel());
			metrics.putText(ImageValidator.ImageValidationMetricsKey.scanning_device_serial, readingDevice.getSerial());
			metrics.putText(ImageValidator.ImageValidationMetricsKey.scanning_device_os_version, readingDevice.getOsVersion());
		}
	}
}
