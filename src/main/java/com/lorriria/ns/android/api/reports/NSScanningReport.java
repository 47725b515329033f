package com.lorriria.ns.android.api.reports;

import com.lorriria.ns.image.BinaryImage;

import java.util.Map;

public interface NSScanningReport {

	/**
	 * @return true if decoded, false otherwise
	 */
	boolean hasFingerprint();

	/**
	 * Holds fingerprint data only when hasFingerprint is true.
	 */
	byte[] getFingerprintBytes();

	/**
	 * @return the id of this fingerprint
	 */
	String getHrc();

	/**
	 * Check this before relying on getHrc.
	 */
	boolean hasHrcResult();

	/**
	 * @return a text representation of the decoded code
	 */
	String getCodeText();

	/**
	 * @return a human readable representation of the decoded code
	 */
	String getCodeTextAsDisplayable();

	Map<String, String> getMetrics();

	/**
	 * @return the zipped analysis image encoded in base64
	 */
	@Deprecated
	String getBase64OfZippedAnalysisImage();

	BinaryImage getPrintingMatrix();

	String getStampProjectName();

	Map<String, String> getConfigVariant();

	DIYStatus getDIYStatus();

	/**
	 * Indicates if the analysis image must be sent.
	 *
	 * @return {@code true} if the image must be sent, {@code false} otherwise;
	 */
	boolean mustSendAnalysisImage();

	/**
	 * When true, the upload is already under way and getAsyncImageFilename names the uploaded
	 * image.
	 */
	boolean isAsynchronouslySendingAnalysisImage();

	/**
	 * Indicates if the analysis image comes from an android camera2, which is available from api 21.
	 */
	boolean isImageFromCamera2();

	/**
	 * @return the suffix, with extension, of the analysis image name
	 */
	@Deprecated
	String getAnalysisImageNameSuffixWithExtension();

	/**
	 * @return the name of the asynchronously uploaded analysis image
	 */
	String getAsyncImageFilename();

	/**
	 * NOT_APPLICABLE and UNDEFINED mean no genuine-or-fake verdict was given.
	 */
	enum DIYStatus {

		NOT_APPLICABLE,

		UNDEFINED,

		GENUINE,

		FAKE

	}

}
