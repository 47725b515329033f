/*
 * Passes each camera frame to a multi-image parallel validator built for QR, Data Matrix or both,
 * and turns the validator's result into an NSFrameOperationReport. The constructor switches FFT to
 * single-threaded mode and builds the validator once, and that validator is reused for every
 * frame. In-progress results show that a code can need several frames before it is reported as
 * valid or invalid. A listener wired into the validator pushes an intermediate processing status
 * once enough images are collected. makeReport records any decoded text, then picks the report
 * shape from the type of the validation result.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

import android.content.Context;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandler;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.decoding.quality.NSFrameOperationMetrics;
import com.lorriria.ns.anticopy.antidiy.fft.fftmath.Fft2D;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.InProgressValidationReport;
import com.lorriria.ns.reports.InvalidImageReport;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.reports.ValidationReport;
import com.lorriria.ns.validating.ImageValidator;
import com.lorriria.ns.validating.MultiImagesParallelValidator;
import com.lorriria.ns.validating.MultiImagesValidatorListener;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ssavp.logger.Logger;

public class NSFrameOperationValidationDelegate extends AbstractFrameOperation {
	private static final String TAG3 = NSFrameOperationValidationDelegate.class.getSimpleName();
	/**
	 * A single static Metrics instance, shared by every delegate of this class, used only by the
	 * fallback branch of makeReport.
	 */
	private static final Metrics sharedMetrics = new Metrics();

	/** state */
	private final ImageValidator validator;

	public NSFrameOperationValidationDelegate(
			Context context,
			DetectableSymbol detectionConfig,
			DeviceCapabilities deviceCapabilities,
			NSProjectConfigHandler projectConfigHandler,
			boolean failFastDecoding,
			DecodingTimeDelegate decodingTimeDelegate,
			NSFrameOperationIntermediateStatusListener intermediateStatusListener) {
		super(context, deviceCapabilities, projectConfigHandler, decodingTimeDelegate, null);
		// Fft2D.setMultiThread is a static call, so this setting is not tied to this instance. It
		// runs before the validator is created.
		Fft2D.setMultiThread(false);
		this.validator = createValidator(detectionConfig, failFastDecoding, intermediateStatusListener);
	}

	/**
	 * QR, DM and QR_OR_DM map to SymbolType.QR, DMX and QR_AND_DMX. Any other DetectableSymbol
	 * throws a RuntimeException, so the delegate cannot be constructed for those symbols.
	 */
	private ImageValidator createValidator(DetectableSymbol detectionConfig, boolean failFastDecoding, NSFrameOperationIntermediateStatusListener intermediateStatusListener) {
		switch (detectionConfig) {
			case QR:
				return createQrValidator(getProjectConfigHandler().getNsProject(), failFastDecoding, intermediateStatusListener);
			case DM:
				return createDmValidator(getProjectConfigHandler().getNsProject(), failFastDecoding, intermediateStatusListener);
			case QR_OR_DM:
				return createQrOrDmValidator(getProjectConfigHandler().getNsProject(), failFastDecoding, intermediateStatusListener);
			default:
				throw new RuntimeException("HRC and QUARK are expected to be decode-only without validator");
		}
	}

	private ImageValidator createQrValidator(NSProject nsProject, boolean failFastDecoding, NSFrameOperationIntermediateStatusListener intermediateStatusListener) {
		return MultiImagesParallelValidator.makeMultiImagesParallelValidator(createMultiImagesListener(intermediateStatusListener), nsProject, SymbolType.QR, failFastDecoding);
	}

	private ImageValidator createQrOrDmValidator(NSProject nsProject, boolean failFastDecoding, NSFrameOperationIntermediateStatusListener intermediateStatusListener) {
		return MultiImagesParallelValidator.makeMultiImagesParallelValidator(createMultiImagesListener(intermediateStatusListener), nsProject, SymbolType.QR_AND_DMX, failFastDecoding);
	}

	private ImageValidator createDmValidator(NSProject nsProject, boolean failFastDecoding, NSFrameOperationIntermediateStatusListener intermediateStatusListener) {
		return MultiImagesParallelValidator.makeMultiImagesParallelValidator(createMultiImagesListener(intermediateStatusListener), nsProject, SymbolType.DMX, failFastDecoding);
	}

	private ImageValidator getValidator() {
		return validator;
	}

	@Override
	protected NSFrameOperationReport doTreatFrame(RGBImage image, FrameCaptureMetadata frameCaptureMetadata) {
		final long start = System.currentTimeMillis();
		// The reading device is passed on every call, and only the time spent in validate is
		// logged, in milliseconds.
		ValidationReport validationReport = getValidator().validate(getReadingDevice(), image);
		Logger.d(TAG3, "[measuring-time] treatFrame, after validate " + (System.currentTimeMillis() - start) + " ms");
		return makeReport(validationReport, frameCaptureMetadata, image);
	}

	/**
	 * The listener forwards a single event. intermediateStatusListener is captured here, so a null
	 * listener only fails when onHasEnoughImages fires.
	 */
	private MultiImagesValidatorListener createMultiImagesListener(final NSFrameOperationIntermediateStatusListener intermediateStatusListener) {
		return new MultiImagesValidatorListener() {
			@Override
			public void onHasEnoughImages() {
				intermediateStatusListener.notifyOperationIntermediateStatus(
						new NSScanningFeedback(NSScanningFeedback.NSScanningQualification.CODE_FOUND_PROCESSING_MULTI_IMAGES, true)
				);
			}
		};
	}

	/**
	 * The branch order matters. A result counts as valid only if it is both authenticable and a
	 * ValidImageReport. Otherwise it is tested as invalid, then as in progress. A result that
	 * passes none of the three tests becomes a NO_CODE_FOUND report with the validator's code text
	 * and diagnostic but no analysis image.
	 */
	private NSFrameOperationReport makeReport(ValidationReport validationReport, FrameCaptureMetadata frameCaptureMetadata, RGBImage image) {
		// Text is recorded before the branching, so the timing delegate also sees text from
		// invalid and in-progress results. A null text is skipped.
		recordCodeText(validationReport);
		if (validationReport.isAuthenticable() && validationReport instanceof ValidImageReport) {
			return makeValidReport(image, (ValidImageReport) validationReport, frameCaptureMetadata);
		}
		else if (validationReport instanceof InvalidImageReport) {
			return makeInvalidReport(image, (InvalidImageReport) validationReport, frameCaptureMetadata);
		}
		else if (validationReport instanceof InProgressValidationReport) {
			return makeInProgressReport((InProgressValidationReport) validationReport, frameCaptureMetadata);
		}
		else {
			// should not happen
			Logger.e(TAG3, "Inconsistent result with validationReport of class " + validationReport.getClass().getSimpleName() +
					" and isAuthenticable=" + validationReport.isAuthenticable());
			return makeFrameInvalidNSReport(
					NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND,
					sharedMetrics,
					frameCaptureMetadata,
					validationReport.getCodeText(),
					validationReport.getCodeTextAsDisplayable(),
					validationReport.diagnostic(),
					null);
		}
	}

	private void recordCodeText(ValidationReport validationReport) {
		String text = validationReport.getCodeText();
		if (text != null) {
			getDecodingTimeDelegate().recordText(text);
		}
	}

	private NSFrameOperationReport makeValidReport(RGBImage image, ValidImageReport validationReport, FrameCaptureMetadata frameCaptureMetadata) {
		// A valid frame gets an analysis image, built with the device's fingerprint-forced flag.
		return makeFrameValidNSReport(validationReport, frameCaptureMetadata, createAnalysisImage(image, frameCaptureMetadata, InternalCustomization.isFingerprintForced(deviceCapabilities)));
	}

	private NSFrameOperationReport makeInProgressReport(InProgressValidationReport validationReport, FrameCaptureMetadata frameCaptureMetadata) {
		// In-progress metrics pass the device's fingerprint-forced and DIY-forced flags, while the
		// OCR-only reports pass false for both.
		NSFrameOperationMetrics frameMetrics = createFrameMetrics(validationReport.getMetrics(), frameCaptureMetadata, InternalCustomization.isFingerprintForced(deviceCapabilities), InternalCustomization.isDiyCheckForced(deviceCapabilities), null);
		// No HRC (null, read as not tried), no analysis image, DIY status UNDEFINED and
		// asynchronous image sending switched off.
		return new NSFrameOperationReport(
				getProjectName(),
				getConfigVariantHolder(),
				NSScanningFeedback.NSScanningQualification.CODE_FOUND_AND_NEED_MORE_IMAGES,
				frameMetrics,
				validationReport.getCodeText(),
				validationReport.getCodeTextAsDisplayable(),
				NSScanningReport.DIYStatus.UNDEFINED,
				null,
				frameCaptureMetadata,
				null,
				validationReport.diagnostic(),
				"",
				false
				);
	}

	/**
	 * The qualification is derived from the reported failures. The diagnostic joins the
	 * validator's diagnostic and the extra debug metrics with a newline, as in
	 * "<diagnostic>\n<metrics>". Unlike the fallback branch, this report gets an analysis image.
	 */
	private NSFrameOperationReport makeInvalidReport(RGBImage image, InvalidImageReport validationReport, FrameCaptureMetadata frameCaptureMetadata) {
		Metrics metrics = validationReport.getMetrics();
		NSScanningFeedback.NSScanningQualification qualification = getQualification(validationReport.getFailures());
		String diagnosticUsefulDebugMetrics = getDiagnosticUsefulDebugMetrics(validationReport);
		Logger.v(TAG3, qualification.name() + "/" + validationReport.diagnostic() + ", " + diagnosticUsefulDebugMetrics);
		return makeFrameInvalidNSReport(
				qualification,
				metrics,
				frameCaptureMetadata,
				validationReport.getCodeText(),
				validationReport.getCodeTextAsDisplayable(),
				validationReport.diagnostic() + "\n" + diagnosticUsefulDebugMetrics,
				createAnalysisImage(image, frameCaptureMetadata, InternalCustomization.isFingerprintForced(deviceCapabilities)));
	}
}
