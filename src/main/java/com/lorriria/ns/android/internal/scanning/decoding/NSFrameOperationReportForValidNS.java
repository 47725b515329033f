/*
 * Builds the CODE_FOUND_ALL_OK report for a frame that passed validation, filling the base report
 * from a ValidImageReport. It keeps that report so the decoded-code getters can read from it.
 * Fingerprint bytes, printing matrix, module size and QR sizes come from the decoding and sampling
 * reports instead of the base class's empty values.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.internal.parameters.SmartActions;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.analysis.AnalysisImage;
import com.lorriria.ns.android.internal.scanning.decoding.quality.NSFrameOperationMetrics;
import com.lorriria.ns.fingerprint.serializer.V2_FingerprintSerializer;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.service.ConfigVariantHolder;
import com.lorriria.ns.stamp.AntiCopyChecker;

public class NSFrameOperationReportForValidNS extends NSFrameOperationReport {
	private final ValidImageReport validReport;

	NSFrameOperationReportForValidNS(
			String stampProjectName,
			ConfigVariantHolder configVariantHolder,
			ValidImageReport validReport,
			NSFrameOperationMetrics frameMetrics,
			FrameCaptureMetadata frameCaptureMetadata,
			AnalysisImage analysisImage) {
		// The diagnostic is always an empty string, and the DIY status comes from the anti-copy
		// result.
		super(stampProjectName,
				configVariantHolder,
				NSScanningFeedback.NSScanningQualification.CODE_FOUND_ALL_OK,
				frameMetrics,
				validReport.getDecodingReport().getCode().getText(),
				validReport.getDecodingReport().getCode().getReadableText(),
				toDiyStatus(validReport.getAntiCopyResult().getCopyStatus()),
				getConcatenatedOcrText(validReport),
				frameCaptureMetadata,
				analysisImage,
				"",
				getReportDescription(validReport.getOcrReport()),
				SmartActions.INSTANCE.doesAllowAsynchronouslySendingImages());

		this.validReport = validReport;
	}

	/**
	 * There are three cases. No OCR report gives null, which the base report reads as HRC not
	 * tried. A failed OCR report gives an empty string, and a successful one gives its
	 * concatenated text.
	 */
	private static String getConcatenatedOcrText(ValidImageReport validReport) {
		return validReport.getOcrReport() != null ? (validReport.getOcrReport().isSuccessful() ? validReport.getOcrReport().getConcatenatedText() : "") : null;
	}

	@Override
	public String getCodeText() {
		return validReport.getDecodingReport().getCode().getText();
	}

	@Override
	public byte[] getFingerprintBytes() {
		// The fingerprint is serialized anew on every call.
		return V2_FingerprintSerializer.INSTANCE.toBytes(validReport.getSamplingReport().getFingerprint());
	}

	@Override
	public BinaryImage getPrintingMatrix() {
		return validReport.getDecodingReport().getCode().getPrintingMatrix();
	}

	@Override
	public float getQRModuleSize() {
		return validReport.getDecodingReport().getModuleSize();
	}

	@Override
	public int getQrSmallSize() {
		// The smaller of the decoded width and height. For 21 by 25 this gives 21, and
		// getQrBigSize gives 25.
		return Math.min(validReport.getDecodingReport().getDecodedWidth(), validReport.getDecodingReport().getDecodedHeight());
	}

	@Override
	public int getQrBigSize() {
		return Math.max(validReport.getDecodingReport().getDecodedWidth(), validReport.getDecodingReport().getDecodedHeight());
	}

	/**
	 * COPY maps to FAKE, ORIGINAL to GENUINE and WITH_FAILURES to UNDEFINED, while NOT_CHECKED and
	 * any other value map to NOT_APPLICABLE. A null status throws NullPointerException at the
	 * switch.
	 */
	private static NSScanningReport.DIYStatus toDiyStatus(AntiCopyChecker.CopyStatus copyStatus) {
		switch (copyStatus) {
			case NOT_CHECKED:
				return DIYStatus.NOT_APPLICABLE;
			case COPY:
				return DIYStatus.FAKE;
			case ORIGINAL:
				return DIYStatus.GENUINE;
			case WITH_FAILURES:
				return DIYStatus.UNDEFINED;
			default:
				return DIYStatus.NOT_APPLICABLE;
		}
	}
}
