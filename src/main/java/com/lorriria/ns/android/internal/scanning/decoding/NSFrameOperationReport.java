/*
 * Holds the outcome of treating one frame and exposes it through NSScanningReport: qualification,
 * code text, HRC text, DIY status, metrics and an optional analysis image. Every field except the
 * uploaded image name is set once in the constructor, and that name is filled in later through a
 * setter. Here the fingerprint, printing matrix and QR size getters return empty, null or zero
 * values. NSFrameOperationReportForValidNS overrides them with data from a decoded code.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

import android.util.Base64;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.analysis.AnalysisImage;
import com.lorriria.ns.android.internal.scanning.decoding.quality.NSFrameOperationMetrics;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.reports.OcrReport;
import com.lorriria.ns.service.ConfigVariantHolder;
import com.lorriria.ssavp.logger.Logger;

import java.util.Map;

public class NSFrameOperationReport implements NSScanningReport {
	public static final String TAG = "NSFrameOperationReport";

	private final AnalysisImage analysisImage;
	private final String stampProjectName;
	private final Map<String, String> metrics;
	private final String diagnostic;
	private final String codeText;
	private final String codeTextAsDisplayable;
	private final String hrcDebugDescription;
	private final String hrc;
	private final FrameCaptureMetadata frameCaptureMetadata;
	private final NSFrameOperationMetrics frameMetrics;
	private final NSScanningFeedback.NSScanningQualification qualification;
	private final Map<String, String> feedbackExtras;
	private final NSScanningReport.DIYStatus diyStatus;
	private final ConfigVariantHolder configVariantHolder;
	private final boolean allowAsyncImageSending;
	/** Name of the asynchronously uploaded image */
	private String asyncUploadedImageName = "";

	/**
	 * @param hrc if null, indicates that HRC wasn't tried on this image
	 */
	NSFrameOperationReport(
			String stampProjectName,
			ConfigVariantHolder configVariantHolder,
			NSScanningFeedback.NSScanningQualification qualification,
			NSFrameOperationMetrics frameMetrics,
			String codeText,
			String codeTextAsDisplayable,
			NSScanningReport.DIYStatus diyStatus,
			String hrc,
			FrameCaptureMetadata frameCaptureMetadata,
			AnalysisImage analysisImage,
			String diagnostic,
			String hrcDebugDescription,
			boolean allowAsyncImageSending) {
		// Delegates to the full constructor with no feedback extras.
		this(stampProjectName, configVariantHolder, qualification, frameMetrics, codeText, codeTextAsDisplayable, diyStatus, hrc, frameCaptureMetadata, analysisImage, diagnostic, hrcDebugDescription, null, allowAsyncImageSending);
	}

	NSFrameOperationReport(
			String stampProjectName,
			ConfigVariantHolder configVariantHolder,
			NSScanningFeedback.NSScanningQualification qualification,
			NSFrameOperationMetrics frameMetrics,
			String codeText,
			String codeTextAsDisplayable,
			NSScanningReport.DIYStatus diyStatus,
			String hrc,
			FrameCaptureMetadata frameCaptureMetadata,
			AnalysisImage analysisImage,
			String diagnostic,
			String hrcDebugDescription,
			Map<String, String> feedbackExtras,
			boolean allowAsyncImageSending) {
		// The metrics map is taken from frameMetrics once, during construction, so frameMetrics
		// must be non-null.
		this.metrics = frameMetrics.asMap();
		this.qualification = qualification;
		this.frameMetrics = frameMetrics;
		this.codeText = codeText;
		this.codeTextAsDisplayable = codeTextAsDisplayable;
		this.diyStatus = diyStatus;
		this.hrc = hrc;
		this.stampProjectName = stampProjectName;
		this.configVariantHolder = configVariantHolder;
		this.frameCaptureMetadata = frameCaptureMetadata;
		this.analysisImage = analysisImage;
		this.diagnostic = diagnostic;
		this.hrcDebugDescription = hrcDebugDescription;
		this.feedbackExtras = feedbackExtras;
		this.allowAsyncImageSending = allowAsyncImageSending;
	}

	@Override
	public boolean isAsynchronouslySendingAnalysisImage() {
		// True only when an analysis image exists, that image is flagged to be sent, and
		// asynchronous sending was allowed when the report was built.
		return mustSendAnalysisImage() && allowAsyncImageSending;
	}

	public boolean isBasedOnRawImage() {
		return frameMetrics.isUsingRawImage();
	}

	public byte[] getAnalysisImageData() {
		// Returns null without an analysis image, while the file-name suffix getter returns an
		// empty string in that case.
		return (analysisImage != null) ? analysisImage.getData() : null;
	}

	@Override
	public String getAnalysisImageNameSuffixWithExtension() {
		return (analysisImage != null) ? analysisImage.getFileNameSuffixWithExtension() : "";
	}

	@Override
	public DIYStatus getDIYStatus() {
		return diyStatus;
	}

	@Override
	public byte[] getFingerprintBytes() {
		// Returns an empty array, so hasFingerprint is false for this class.
		return new byte[0];
	}

	@Override
	public Map<String, String> getConfigVariant() {
		// configVariantHolder is dereferenced here, so it must be non-null.
		return configVariantHolder.getVariantValues();
	}

	public String getHrcDebugDescription() {
		return hrcDebugDescription;
	}

	static String getReportDescription(OcrReport ocrReport) {
		// A null OCR report gives an empty description.
		return (ocrReport != null) ? ocrReport.getDescription() : "";
	}

	@Override
	public boolean hasFingerprint() {
		// Calls getFingerprintBytes twice, so an override that serializes a fingerprint does that
		// work twice per call.
		return getFingerprintBytes() != null && getFingerprintBytes().length > 0;
	}

	@Override
	public boolean mustSendAnalysisImage() {
		return analysisImage != null && analysisImage.isToBeSent();
	}

	@Override
	public boolean isImageFromCamera2() {
		// Requires frameCaptureMetadata to be non-null.
		return frameCaptureMetadata.isFromCamera2();
	}

	@Override
	public BinaryImage getPrintingMatrix() {
		return null;
	}

	public float getQRModuleSize() {
		return 0f;
	}

	public int getQrSmallSize() {
		return 0;
	}

	public int getQrBigSize() {
		return 0;
	}

	@Override
	public Map<String, String> getMetrics() {
		return metrics;
	}

	@Override
	public String getCodeTextAsDisplayable() {
		return codeTextAsDisplayable;
	}

	@Override
	public String getCodeText() {
		return codeText;
	}

	@Override
	public String getStampProjectName() {
		return stampProjectName;
	}

	public boolean hasTriedHrc() {
		// A null hrc means HRC was not attempted, while an empty string means it was attempted and
		// found nothing.
		return hrc != null;
	}

	@Override
	public boolean hasHrcResult() {
		// For example, a null hrc gives false, "" gives false and any non-empty text gives true.
		return hasTriedHrc() && hrc.length() > 0;
	}

	@Override
	public String getHrc() {
		// Returns an empty string when HRC was not tried, so this getter alone cannot tell "not
		// tried" from "no result"; hasTriedHrc can.
		return hasTriedHrc() ? hrc : "";
	}

	public FrameCaptureMetadata getFrameCaptureMetadata() {
		return frameCaptureMetadata;
	}

	public AnalysisImage getAnalysisImage() {
		return analysisImage;
	}

	public NSFrameOperationMetrics getNSFrameOperationMetrics_FOR_TESTS() {
		return frameMetrics;
	}

	public NSScanningFeedback getNSScanningFeedback() {
		// Builds a new feedback object on each call, always with true as the last argument.
		return new NSScanningFeedback(qualification, diagnostic, feedbackExtras, true);
	}

	public void setAsyncUploadedImageName(String asyncUploadedImageName) {
		// This is the only mutable state in the report; the name starts as an empty string.
		this.asyncUploadedImageName = asyncUploadedImageName;
	}

	@Override
	public String getAsyncImageFilename() {
		return asyncUploadedImageName;
	}

	@Override
	public String getBase64OfZippedAnalysisImage() {
		// Takes the zipped data from the analysis image and encodes it with Base64.NO_WRAP, so the
		// string has no line breaks. An encoded string of 6,000,000 characters or more is dropped;
		// at 4 characters per 3 bytes, that is about 4,500,000 zipped bytes. Without an analysis
		// image, or when the image is too big, the result is an empty string.
		if (analysisImage != null) {
			byte[] zippedImageData = analysisImage.getDataZipped();
			String imageBase64 = Base64.encodeToString(zippedImageData, Base64.NO_WRAP);
			Logger.v(TAG, "Base64 image size=" + imageBase64.length());
			if (imageBase64.length() < 6000_000) {
				return imageBase64;
			} else {
				Logger.w(TAG, "Image too big, not adding it");
			}
		}
		return "";
	}

}
