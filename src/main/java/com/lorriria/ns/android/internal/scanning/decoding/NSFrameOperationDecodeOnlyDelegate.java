/*
 * Runs the decode-only frame operation. Each frame goes through a quality validator that wraps a
 * 2D decoder built once for the target symbol, and the result becomes an NSFrameOperationReport. A
 * successful decode records its text in the shared timing delegate and is qualified by whether the
 * project knows a stamp for that text. A failed frame is qualified from its failure list. Both
 * branches add reading-device and build information to the validator's metrics and attach an
 * analysis image with a false send flag.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

import android.content.Context;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.internal.parameters.SmartActions;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandler;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.analysis.AnalysisImage;
import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.decoding.Decoder2D;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.validating.ImageValidator;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.validators.imagequality.DecodeOnlyImageStampQualityValidator;
import com.lorriria.ssavp.logger.Logger;

public class NSFrameOperationDecodeOnlyDelegate extends AbstractFrameOperation {

	private final static String logTag = NSFrameOperationDecodeOnlyDelegate.class.getSimpleName();

	private final DecodeOnlyImageStampQualityValidator validator;
	private final DetectableSymbol detectableSymbol;

	public NSFrameOperationDecodeOnlyDelegate(
			Context appContext,
			DetectableSymbol detectableSymbol,
			DeviceCapabilities deviceCapabilities,
			NSProjectConfigHandler projectConfigHandler,
			DecodingTimeDelegate decodingTimeDelegate,
			DecodingProgressiveListener decodingProgressiveListener,
			NSFrameOperationPipelineLiveSwitches liveSwitches) {

		super(appContext, deviceCapabilities, projectConfigHandler, decodingTimeDelegate, liveSwitches);

		this.detectableSymbol = detectableSymbol;

		final NSProject project = projectConfigHandler.getNsProject();
		Logger.v(logTag, "[measuring-time] before new DecodeOnlyImageStampQualityValidator");
		// The decoder is created once here, and the validator reuses it for every frame.
		this.validator = new DecodeOnlyImageStampQualityValidator(project, makeDecoder(detectableSymbol, project, decodingProgressiveListener));
		Logger.v(logTag, "[measuring-time] after new DecodeOnlyImageStampQualityValidator");
	}

	/**
	 * Maps the target symbol to a decoder symbol type, and only QUARK gets the progressive
	 * listener. Any unlisted value falls out of the switch and throws. The finally block logs on
	 * both the return and the throw path.
	 */
	private Decoder2D makeDecoder(DetectableSymbol targetSymbol, NSProject project, DecodingProgressiveListener decodingProgressiveListener) {

		Logger.v(logTag, "[measuring-time] before makeDecoder2D");
		try {
			switch (targetSymbol) {
				case QR:
					return project.makeDecoderForPhone(SymbolType.QR);

				case DM:
					return project.makeDecoderForPhone(SymbolType.DMX);

				case QR_OR_DM:
					return project.makeDecoderForPhone(SymbolType.QR_AND_DMX);

				case QUARK:
					Decoder2D decoder2D = project.makeDecoderForPhone(SymbolType.QUARK);
					decoder2D.setDecodingProgressListener(decodingProgressiveListener);
					return decoder2D;
			}
			throw new RuntimeException("Decoding can only be performed on QR or DM");
		}
		finally {
			Logger.i(logTag, "[measuring-time] after makeDecoder2D");
		}
	}

	/**
	 * Overrides the base-class frame hook. The validation is timed only for the verbose log, and
	 * the report is built from the validator output.
	 */
	@Override
	protected NSFrameOperationReport doTreatFrame(
			RGBImage image, FrameCaptureMetadata frameCaptureMetadata) {
		long validationStartMs = System.currentTimeMillis();
		ImageStampQualityReport imageStampQualityReport = validator.validate(image);
		Logger.v(logTag, "[measuring-time] treatFrame, after validate " + (System.currentTimeMillis() - validationStartMs) + " ms ");
		return processFrameReport(imageStampQualityReport, frameCaptureMetadata, image);
	}

	private NSFrameOperationReport processFrameReport(ImageStampQualityReport report, FrameCaptureMetadata frameCaptureMetadata, RGBImage image) {
		// The decoder diagnostic is logged whenever a decoding report exists, including on failed
		// frames.
		if (report.getDecodingReport() != null) {
			Logger.v(logTag, "diagnostics:" + report.getDecodingReport().getDiagnostic());
		}

		// A report that has not failed is expected to carry a decoding report with a code. Its
		// text feeds the timing delegate, so repeated identical reads extend the symbol duration.
		if (!report.hasFailed()) {
			DecodingReport decodingReport = report.getDecodingReport();
			getDecodingTimeDelegate().recordText(decodingReport.getCode().getText());

			return buildDecodeOnlyReport(report, frameCaptureMetadata, createAnalysisImage(image, frameCaptureMetadata, false), image.getImageMetrics());
		}
		else {
			Logger.v(logTag, "treatFrame failed " + report.getFailures());
			return createReport(report, frameCaptureMetadata, createAnalysisImage(image, frameCaptureMetadata, false), image.getImageMetrics());
		}
	}

	/**
	 * Builds the failure report: the qualification comes from the failure list, the DIY status is
	 * UNDEFINED, the OCR text is null, and the diagnostic is passed only if a decoding report
	 * exists.
	 */
	private NSFrameOperationReport createReport(ImageStampQualityReport imageStampQualityReport, FrameCaptureMetadata frameCaptureMetadata, AnalysisImage analysisImage, ImageMetricsContainer metricsContainer) {
		com.lorriria.ns.analysis.Metrics analysisMetrics = imageStampQualityReport.getMetrics();
		// These calls add to the metrics object held by the validator report before the frame
		// metrics are built.
		ImageValidator.MetricsTools.INSTANCE.addReadingDeviceToMetrics(getReadingDevice(), analysisMetrics);
		ImageValidator.MetricsTools.INSTANCE.addBuildInfoToMetrics(analysisMetrics);

		NSScanningFeedback.NSScanningQualification qualification = getQualification(imageStampQualityReport.getFailures());
		NSFrameOperationReport nsFrameOperationReport = new NSFrameOperationReport(getProjectName(), getConfigVariantHolder(), qualification, createFrameMetrics(imageStampQualityReport.getMetrics(), frameCaptureMetadata, false, false, metricsContainer),
				imageStampQualityReport.getCodeTextIfAny(),
				imageStampQualityReport.getDisplayableCodeTextIfAny(),
				NSScanningReport.DIYStatus.UNDEFINED,
				null,
				frameCaptureMetadata,
				analysisImage,
				"",
				"",
				imageStampQualityReport.getDecodingReport() != null ? imageStampQualityReport.getDecodingReport().getDiagnostic() : null,
				SmartActions.INSTANCE.doesAllowAsynchronouslySendingImages()
		);
		return nsFrameOperationReport;
	}


	/**
	 * Builds the success report, which carries the decoded and readable text, DIY status
	 * NOT_APPLICABLE, the OCR text and a description of the OCR report.
	 */
	private NSFrameOperationReport buildDecodeOnlyReport(
			ImageStampQualityReport imageStampQualityReport, FrameCaptureMetadata frameCaptureMetadata, AnalysisImage analysisImage,
			ImageMetricsContainer metricsContainer) {

		DecodingReport decodingReport = imageStampQualityReport.getDecodingReport();
		Code2D code2D = decodingReport.getCode();

		com.lorriria.ns.analysis.Metrics analysisMetrics = imageStampQualityReport.getMetrics();
		ImageValidator.MetricsTools.INSTANCE.addReadingDeviceToMetrics(getReadingDevice(), analysisMetrics);
		ImageValidator.MetricsTools.INSTANCE.addBuildInfoToMetrics(analysisMetrics);

		return new NSFrameOperationReport(
				getProjectName(),
				getConfigVariantHolder(),
				qualifyCode(code2D),
				createFrameMetrics(analysisMetrics, frameCaptureMetadata, false, false, metricsContainer),
				code2D.getText(),
				code2D.getReadableText(),
				NSScanningReport.DIYStatus.NOT_APPLICABLE,
				getOcrText(imageStampQualityReport),
				frameCaptureMetadata,
				analysisImage,
				"",
				NSFrameOperationReport.getReportDescription(imageStampQualityReport.getOcrReport()),
				decodingReport != null ? decodingReport.getDiagnostic() : null,
				SmartActions.INSTANCE.doesAllowAsynchronouslySendingImages()
				);
	}

	/**
	 * Asks the project's stamp provider for a stamp keyed by the decoded text. A match gives
	 * CODE_FOUND_ONLY_DECODED, and no match gives CODE_FOUND_BUT_UNKNOWN.
	 */
	private NSScanningFeedback.NSScanningQualification qualifyCode(Code2D code2D) {
		return getProjectConfigHandler().getNsProject().getStampProvider().getStamp(code2D.getText()) != null
				? NSScanningFeedback.NSScanningQualification.CODE_FOUND_ONLY_DECODED
				: NSScanningFeedback.NSScanningQualification.CODE_FOUND_BUT_UNKNOWN;
	}

	/**
	 * Returns one of three results: null when there is no OCR report, an empty string when OCR
	 * failed, and the concatenated text when OCR succeeded.
	 */
	private static String getOcrText(ImageStampQualityReport imageStampQualityReport) {
		return imageStampQualityReport.getOcrReport() != null ? (imageStampQualityReport.getOcrReport().isSuccessful() ? imageStampQualityReport.getOcrReport().getConcatenatedText() : "") : null;
	}

}
