/*
 * Holds process-wide scanning switches in static fields, changed through static setters and read
 * through static getters, with no instance ever created. Defaults are assigned in the static
 * initializer, which also starts the Quark reference-time noise preload, so the first use of any
 * non-constant member triggers that work. Several queries combine the stored SMIC customization
 * with a caller's DeviceCapabilities to decide decode-only, fingerprint and DIY-check behaviour:
 * NONE defers to the device's own capabilities, while the other values override them.
 */
package com.lorriria.ns.android.internal.parameters;

import android.content.Context;

import com.lorriria.gssd.ssavp.scanner.ScannerFactory;
import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.TorchMode;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.internal.scanning.analysis.ScanLogger;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerConfig;
import com.lorriria.ns.symbology.quark.QuarkDecoderReferenceTime;
import com.lorriria.ns.validating.stamp.NSProject;

public class InternalCustomization {

	public static final String CONFIG_USE_CASE_VARIANT_NAME_SUFFIX_FOR_RAW = "raw";

	private static boolean keepImage;
	private static ScanLogger scanLogger;

	private static long configAndSmicSynchroMaxAgeInMs;

	/**
	 * Only AUTO, FORCE_ON or FORCE_OFF are assigned here: setForceTorchValue picks one of the two
	 * forced values and resetForceTorchValue restores AUTO.
	 */
	private static TorchMode forceTorchValue;

	private static boolean allowCamera2 = true;
	private static boolean qrDmDecodeOnlyOnCamera1;
	private static boolean sendAnalysisImage;
	private static boolean sendImageAfterTimeout;
	private static boolean displayDiagnostics;
	private static boolean skipNotAEReadyFrames;
	private static boolean skipNotAFReadyFrames;
	private static SmicCustomization smicCustomization;
	private static RawImagePreference rawImagePreference;
	private static ScannerConfig.WB whiteBalancePreference;
	private static boolean stopScannerWhenUnknownCode;
	private static float maxViewFinderSizeInPercentOfSmallestDimension;
	private static int quarkNonProgressionDelayInSecBeforeSendingImage;
	private static long guidingTextMinDurationInMs;
	private static boolean acceptNotCoreCompliantConfig;

	/**
	 * ExtraConfigKeys uses this as its default "10"; as a compile-time constant it is inlined
	 * there, so that reference alone does not run this class's static initializer.
	 */
	public static final int DEFAULT_QUARK_NON_PROGRESSION_DELAY_IN_SEC_BEFORE_SENDING_IMAGE = 10;

	private static boolean testApp;

	static {
		keepImage = false;
		forceTorchValue = TorchMode.AUTO;
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in an int before it is
		// widened to long.
		configAndSmicSynchroMaxAgeInMs = 24 * 60 * 60 * 1000;
		allowCamera2 = true;
		qrDmDecodeOnlyOnCamera1 = true;
		sendAnalysisImage = false;
		sendImageAfterTimeout = true;
		displayDiagnostics = false;
		skipNotAEReadyFrames = false;
		skipNotAFReadyFrames = false;
		smicCustomization = SmicCustomization.NONE;
		rawImagePreference = RawImagePreference.AUTO;
		whiteBalancePreference = ScannerConfig.WB.AUTO;
		stopScannerWhenUnknownCode = false;
		maxViewFinderSizeInPercentOfSmallestDimension = 65.0f;
		testApp = false;
		// Defaults to 10 seconds; Integer.MAX_VALUE is the value
		// quarkMustSendNonDecodedImageAfterDelay treats as disabled.
		quarkNonProgressionDelayInSecBeforeSendingImage = InternalCustomization.DEFAULT_QUARK_NON_PROGRESSION_DELAY_IN_SEC_BEFORE_SENDING_IMAGE;
		guidingTextMinDurationInMs = 500;
		acceptNotCoreCompliantConfig = false;

		// Runs once, when the class is initialized.
		QuarkDecoderReferenceTime.INSTANCE.preloadNoiseImageInBackground();
	}

	public static boolean acceptNonCoreCompliantConfig() {
		return acceptNotCoreCompliantConfig;
	}

	public static boolean doesAllowCamera2() {
		return allowCamera2;
	}

	public static boolean doesProjectImplyAntiDIY(NSProject project, DetectableSymbol detectableSymbol) {
		return project.hasAntiDiy(detectableSymbol.asSymbolTypesSet());
	}

	/**
	 * Decode-only holds for DECODE_ONLY through the default branch and, under NONE, only when the
	 * device offers neither FINGERPRINT nor DIY_CHECK; the two richer customizations return false.
	 * smicCustomization must not be null, since switching on a null enum throws
	 * NullPointerException.
	 */
	public static boolean doesSmicCustomizationImplyDecodeOnly(DeviceCapabilities deviceCapabilities) {
		switch (smicCustomization) {
			case NONE:
				return !deviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.FINGERPRINT) && !deviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.DIY_CHECK);
			case DECODE_AND_FINGERPRINT:
			case DECODE_FINGERPRINT_AND_DIY:
				return false;
			default:
				return true;
		}
	}

	/**
	 * Only DECODE_FINGERPRINT_AND_DIY forces true; DECODE_ONLY and DECODE_AND_FINGERPRINT return
	 * false whatever the device offers.
	 */
	public static boolean doesSmicCustomizationImplyDiyCheck(DeviceCapabilities deviceCapabilities) {
		switch (smicCustomization) {
			case NONE:
				return deviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.DIY_CHECK);
			case DECODE_FINGERPRINT_AND_DIY:
				return true;
			default:
				return false;
		}
	}

	/**
	 * True for both customizations that include fingerprinting; DECODE_ONLY falls to the default
	 * branch and returns false.
	 */
	public static boolean doesSmicCustomizationImplyFingerprint(DeviceCapabilities deviceCapabilities) {
		switch (smicCustomization) {
			case NONE:
				return deviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.FINGERPRINT);
			case DECODE_AND_FINGERPRINT:
			case DECODE_FINGERPRINT_AND_DIY:
				return true;
			default:
				return false;
		}
	}

	public static long getConfigAndSmicSynchroMaxAgeInMs() {
		return configAndSmicSynchroMaxAgeInMs;
	}

	/**
	 * During an anti-DIY check an AUTO setting is upgraded to FORCE_ON, while an explicit FORCE_ON
	 * or FORCE_OFF is kept; outside that check the stored value is returned unchanged.
	 */
	public static TorchMode getForceTorchValue(NSScannerConfig scannerConfig) {
		if (scannerConfig.isDoingAntiDiyCheck()) {
			return forceTorchValue == TorchMode.AUTO ? TorchMode.FORCE_ON : forceTorchValue;
		} else {
			return forceTorchValue;
		}
	}

	public static long getGuidingTextMinDurationInMs() {
		return guidingTextMinDurationInMs;
	}

	public static float getMaxViewFinderSizeInPercentOfSmallestDimension() {
		return maxViewFinderSizeInPercentOfSmallestDimension;
	}

	public static int getQuarkNonProgressionDelayInSecBeforeSendingImage() {
		return quarkNonProgressionDelayInSecBeforeSendingImage;
	}

	public static RawImagePreference getRawImagePreference() {
		return rawImagePreference;
	}

	public static SmicCustomization getSMICCustomization() {
		return smicCustomization;
	}

	public static ScanLogger getScanLogger() {
		return scanLogger;
	}

	public static ScannerConfig.WB getWhiteBalancePreference() {
		return whiteBalancePreference;
	}

	public static boolean hasScanLogger() {
		return scanLogger != null;
	}

	public static boolean isDeviceRawCapable(Context context) {
		return ScannerFactory.isRawImageCapable(context);
	}

	public static boolean isDisplayDiagnostics() {
		return displayDiagnostics;
	}

	/**
	 * Forced when the device demands it, or when the device lacks DIY_CHECK but the customization
	 * still implies it. Under NONE the second term reduces to hasCapability(DIY_CHECK), which is
	 * false there, so only DECODE_FINGERPRINT_AND_DIY can add a forced check; for example that
	 * customization on a device without DIY_CHECK gives true.
	 */
	public static boolean isDiyCheckForced(DeviceCapabilities deviceCapabilities) {
		return deviceCapabilities.isForceDiyCheck()
				|| !deviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.DIY_CHECK) && doesSmicCustomizationImplyDiyCheck(deviceCapabilities);
	}

	/**
	 * Same pattern as isDiyCheckForced: under NONE the second term cannot be true, so
	 * DECODE_AND_FINGERPRINT or DECODE_FINGERPRINT_AND_DIY on a device without FINGERPRINT gives
	 * true.
	 */
	public static boolean isFingerprintForced(DeviceCapabilities deviceCapabilities) {
		return deviceCapabilities.isForceFingerprint()
				|| !deviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.FINGERPRINT) && doesSmicCustomizationImplyFingerprint(deviceCapabilities);
	}

	public static boolean isKeepImage() {
		return keepImage;
	}

	public static boolean isQrDmDecodeOnlyOnCamera1() {
		return qrDmDecodeOnlyOnCamera1;
	}

	/**
	 * Equivalent to hasScanLogger: analysis images count as saved exactly when a logger is
	 * installed.
	 */
	public static boolean isSaveAnalysisImage() {
		return getScanLogger() != null;
	}

	public static boolean isSendAnalysisImage() {
		return sendAnalysisImage;
	}

	public static boolean isSendImageAfterTimeout() {
		return sendImageAfterTimeout;
	}

	public static boolean isSkipNotAEReadyFrames() {
		return skipNotAEReadyFrames;
	}

	public static boolean isSkipNotAFReadyFrames() {
		return skipNotAFReadyFrames;
	}

	public static boolean isStopScannerWhenUnknownCode() {
		return stopScannerWhenUnknownCode;
	}

	public static boolean isTestApp() {
		return testApp;
	}

	/**
	 * Integer.MAX_VALUE acts as the off value; any other delay, including the default 10, returns
	 * true.
	 */
	public static boolean quarkMustSendNonDecodedImageAfterDelay() {
		return quarkNonProgressionDelayInSecBeforeSendingImage != Integer.MAX_VALUE;
	}

	public static void resetForceTorchValue() {
		forceTorchValue = TorchMode.AUTO;
	}

	/**
	 * Restores the same 65% default as the static initializer.
	 */
	public static void resetMaxViewFinderSizeInPercentOfSmallestDimension() {
		maxViewFinderSizeInPercentOfSmallestDimension = 65.0f;
	}

	public static void resetSkipNotAEReadyFrames() {
		setSkipNotAEReadyFrames(false);
	}

	public static void resetSkipNotAFReadyFrames() {
		setSkipNotAFReadyFrames(false);
	}

	public static boolean isStaticDistanceFocus() {
		return false;
	}

	public static void setAcceptNotCoreCompliantConfig(boolean acceptNotCoreCompliantConfig) {
		InternalCustomization.acceptNotCoreCompliantConfig = acceptNotCoreCompliantConfig;
	}

	public static void setAllowCamera2(boolean allowCamera2) {
		InternalCustomization.allowCamera2 = allowCamera2;
	}

	public static void setConfigAndSmicSynchroMaxAgeInMs(long configAndSmicSynchroMaxAgeInMs) {
		InternalCustomization.configAndSmicSynchroMaxAgeInMs = configAndSmicSynchroMaxAgeInMs;
	}

	public static void setDisplayDiagnostics(final boolean displayDiagnostics) {
		InternalCustomization.displayDiagnostics = displayDiagnostics;
	}

	/**
	 * This setter cannot restore AUTO; resetForceTorchValue does that.
	 */
	public static void setForceTorchValue(boolean forceOn) {
		forceTorchValue = forceOn ? TorchMode.FORCE_ON : TorchMode.FORCE_OFF;
	}

	public static void setGuidingTextMinDurationInMs(long guidingTextMinDurationInMs) {
		InternalCustomization.guidingTextMinDurationInMs = guidingTextMinDurationInMs;
	}

	public static void setKeepImage(final boolean keepImage) {
		InternalCustomization.keepImage = keepImage;
	}

	public static void setMaxViewFinderSizeInPercentOfSmallestDimension(float maxViewFinderSizeInPercentOfSmallestDimension) {
		InternalCustomization.maxViewFinderSizeInPercentOfSmallestDimension = maxViewFinderSizeInPercentOfSmallestDimension;
	}

	public static void setQrDmDecodeOnlyOnCamera1(boolean qrDmDecodeOnlyOnCamera1) {
		InternalCustomization.qrDmDecodeOnlyOnCamera1 = qrDmDecodeOnlyOnCamera1;
	}

	public static void setQuarkNonProgressionDelayInSecBeforeSendingImage(int quarkNonProgressionDelayInSecBeforeSendingImage) {
		InternalCustomization.quarkNonProgressionDelayInSecBeforeSendingImage = quarkNonProgressionDelayInSecBeforeSendingImage;
	}

	public static void setRawImagePreference(RawImagePreference rawImagePreference) {
		InternalCustomization.rawImagePreference = rawImagePreference;
	}

	public static void setSMICCustomization(SmicCustomization smicCustomization) {
		InternalCustomization.smicCustomization = smicCustomization;
	}

	/**
	 * Passing null makes both hasScanLogger and isSaveAnalysisImage return false.
	 */
	public static void setScanLogger(ScanLogger scanLogger) {
		InternalCustomization.scanLogger = scanLogger;
	}

	public static void setSendAnalysisImage(boolean sendAnalysisImage) {
		InternalCustomization.sendAnalysisImage = sendAnalysisImage;
	}

	public static void setSendImageAfterTimeout(boolean sendImageAfterTimeout) {
		InternalCustomization.sendImageAfterTimeout = sendImageAfterTimeout;
	}

	public static void setSkipNotAEReadyFrames(boolean skipNotAEReadyFrames) {
		InternalCustomization.skipNotAEReadyFrames = skipNotAEReadyFrames;
	}

	public static void setSkipNotAFReadyFrames(boolean skipNotAFReadyFrames) {
		InternalCustomization.skipNotAFReadyFrames = skipNotAFReadyFrames;
	}

	public static void setStopScannerWhenUnknownCode(boolean stopScannerWhenUnknownCode) {
		InternalCustomization.stopScannerWhenUnknownCode = stopScannerWhenUnknownCode;
	}

	/**
	 * One-way switch; nothing here sets testApp back to false.
	 */
	public static void setTestApp() {
		testApp = true;
	}

	public static void setWhiteBalancePreference(ScannerConfig.WB whiteBalancePreference) {
		InternalCustomization.whiteBalancePreference = whiteBalancePreference;
	}

	/**
	 * Read by the three doesSmicCustomizationImply methods; NONE means the device capabilities
	 * decide.
	 */
	public enum SmicCustomization {
		NONE, DECODE_ONLY, DECODE_AND_FINGERPRINT, DECODE_FINGERPRINT_AND_DIY
	}

	public enum RawImagePreference {
		AUTO, // default
		FORCE_RAW_IF_POSSIBLE, // use raw image if possible
		NEVER_RAW // we never use raw image
	}

}
