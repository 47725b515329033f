/*
 * Builds a flat string map of metrics for one processed frame, keyed by metric enum names.
 * getMetrics fills the map in a fixed order: SDK and app info, frame and camera details, the core
 * analysis metrics, the quark substrate hint, then image-derived sizes. A later put overwrites an
 * earlier one with the same key. Substrate values come from the shared QuarkParametersDelegate
 * singleton as it stands when getMetrics runs. getOsVersionName is a separate static helper that
 * names the running Android release.
 */
package com.lorriria.ns.android.internal.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.android.api.scanning.QuarkSubstrate;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.decoding.quality.NSFrameOperationMetrics;
import com.lorriria.ns.android.internal.scanning.scanner.QuarkParametersDelegate;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.hints.ImageMetricsRasterHints;
import com.lorriria.ns.validating.ImageValidator;
import com.lorriria.ssavp.logger.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MetricsDelegate {

	/**
	 * Keys are written by constant name through putMetric, so renaming a constant changes the
	 * emitted key; the description is only metadata.
	 */
	enum ScanningMetricsKeys implements Metrics.Key {
		scanning_sdk_android_camera_api_version("Version of android camera API [1|2]"),
		scanning_sdk_camera_raw_capable("Is able to use raw image"),
		scanning_sdk_camera_raw_image("Is actually using raw image (regardless of set preference)"),
		scanning_sdk_smic_forcedCapability_fp("Whether fingerprint smic capability was forced"),
		scanning_sdk_smic_forcedCapability_diyCheck("Whether diyCheck smic capability was forced"),

		scanning_whiteBalance("Selected white balance");

		private final String description;

		ScanningMetricsKeys(String description) {
			this.description = description;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	private final static String logTag = "MetricsDelegate";

	private final Context context;

	public MetricsDelegate(Context context) {
		this.context = context;
	}

	/**
	 * Needs a non-null frame metrics object whose project config and core metrics are set, because
	 * their getters are dereferenced without checks. A new HashMap is built on each call, so
	 * results are not shared between frames.
	 */
	public Map<String, String> getMetrics(NSFrameOperationMetrics nsFrameOperationMetrics) {
		final Map<String, String> metrics = new HashMap<>();

		addSdkInfo(metrics);

		addFrameMetrics(metrics, nsFrameOperationMetrics);

		// Core metrics are added after the frame metrics, so a core key whose text matches a frame
		// key name replaces that value.
		addMetrics(metrics, nsFrameOperationMetrics.getNsCoreMetrics());

		addQuarkMetrics(metrics);

		addImageMetrics(metrics, nsFrameOperationMetrics);

		return metrics;
	}

	public enum QuarkMetricsKeys implements Metrics.Key {

		image_expected_physical_resolution_in_px_per_mm("Present if this is an image of quark. Represents the physical resolution (same as in image metadata)"),
		image_expected_small_cap_diameter_in_px("Present if this is an image of quark on cap. Represents the expected diameter of small cap"),
		image_expected_can_diameter_in_px("Present if this is an image of quark on cap. Represents the expected diameter of can");

		private final String description;

		QuarkMetricsKeys(String description) {
			this.description = description;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Process-level keys; addQuarkMetrics writes the substrate hint as the name of the substrate
	 * constant.
	 */
	public enum ProcessMiscMetricsKeys implements Metrics.Key {
		image_decoding_failed("Present if this is a failed decoding. [true|false]. Metrics usually absent when false"),
		image_decoding_quark_substrate_hint("The name of the substrate used to help finding the quark");

		private final String description;

		ProcessMiscMetricsKeys(String description) {
			this.description = description;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Skips everything when the frame has no image metrics or no pixels-per-millimetre value.
	 * Otherwise it records the density and, for a small-cap substrate, multiplies it by 27 mm, so
	 * 10.0 px/mm gives a diameter of 270.0 px.
	 */
	private void addImageMetrics(Map<String, String> metrics, NSFrameOperationMetrics nsFrameOperationMetrics) {
		final ImageMetricsContainer imageMetrics = nsFrameOperationMetrics.getImageMetrics();
		if (imageMetrics != null) {
			final Float pixelPerPhysicalMillimeter = imageMetrics.getImageMetric(ImageMetricsRasterHints.IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER);
			if (pixelPerPhysicalMillimeter != null) {
				putMetric(metrics, QuarkMetricsKeys.image_expected_physical_resolution_in_px_per_mm, pixelPerPhysicalMillimeter.toString());
				final QuarkSubstrate expectedQuarkSubstrate = QuarkParametersDelegate.INSTANCE.getQuarkSubstrate();
				if (expectedQuarkSubstrate == QuarkSubstrate.QUARK_ON_SMALL_CAP) {
					// small cap diameter is 27 mm
					final float expectedSmallCapDiameterInPx = pixelPerPhysicalMillimeter * 27.0F;
					final String value = Float.toString(expectedSmallCapDiameterInPx);
					putMetric(metrics, QuarkMetricsKeys.image_expected_small_cap_diameter_in_px, value);
				}
			}
		}
	}

	private void addFrameMetrics(Map<String, String> metrics, NSFrameOperationMetrics nsFrameOperationMetrics) {

		putMetric(metrics, ImageValidator.ImageValidationMetricsKey.scanning_duration,
				Long.toString(nsFrameOperationMetrics.getTimeSinceScanningStartedInMs()));

		putMetric(metrics, ImageValidator.ImageValidationMetricsKey.scanning_ux_duration,
				Long.toString(nsFrameOperationMetrics.getTimeSinceFirstOccurrenceOfCurrentQrInMs()));

		putMetric(metrics, ImageValidator.ImageValidationMetricsKey.scanning_torchOn,
				Boolean.toString(nsFrameOperationMetrics.isWithTorch()));

		putMetric(metrics, ScanningMetricsKeys.scanning_whiteBalance,
				nsFrameOperationMetrics.getWhiteBalance());

		putMetric(metrics, ScanningMetricsKeys.scanning_sdk_android_camera_api_version,
				nsFrameOperationMetrics.isCamera2() ? "2" : "1");

		// Raw capability is queried for the device through the context, unlike the other values,
		// which come from this frame's metrics.
		putMetric(metrics, ScanningMetricsKeys.scanning_sdk_camera_raw_capable,
				Boolean.toString(InternalCustomization.isDeviceRawCapable(context)));

		putMetric(metrics, ScanningMetricsKeys.scanning_sdk_camera_raw_image,
				Boolean.toString(nsFrameOperationMetrics.isUsingRawImage()));

		// These three chained calls require getNsProjectConfig and its project to be non-null.
		putMetric(metrics, ImageValidator.ImageValidationMetricsKey.scanning_sdk_config_source,
				nsFrameOperationMetrics.getNsProjectConfig().getDebugConfigSource());
		putMetric(metrics, ImageValidator.ImageValidationMetricsKey.scanning_sdk_config_filename,
				nsFrameOperationMetrics.getNsProjectConfig().getConfigFileName());
		putMetric(metrics, ImageValidator.ImageValidationMetricsKey.scanning_sdk_config_version,
				nsFrameOperationMetrics.getNsProjectConfig().getNsProject().getVersion());

		putMetric(metrics, ScanningMetricsKeys.scanning_sdk_smic_forcedCapability_fp,
				Boolean.toString(nsFrameOperationMetrics.isFingerprintCapabilityForced()));
		putMetric(metrics, ScanningMetricsKeys.scanning_sdk_smic_forcedCapability_diyCheck,
				Boolean.toString(nsFrameOperationMetrics.isDiyCheckCapabilityForced()));
	}

	/**
	 * Writes the substrate hint only when the shared substrate is not NOT_QUARK, so NOT_QUARK
	 * frames carry no hint key.
	 */
	private void addQuarkMetrics(Map<String, String> metrics) {
		final QuarkParametersDelegate quarkParametersDelegate = QuarkParametersDelegate.INSTANCE;
		if (quarkParametersDelegate.getQuarkSubstrate() != QuarkSubstrate.NOT_QUARK) {
			putMetric(metrics, ProcessMiscMetricsKeys.image_decoding_quark_substrate_hint,
					quarkParametersDelegate.getQuarkSubstrate().name()
			);
		}
	}

	/**
	 * Fills identity fields: the app label read from the context, plus fixed literal revision,
	 * branch, version and build strings.
	 */
	private void addSdkInfo(Map<String, String> metrics) {
		putMetric(metrics,
				ImageValidator.ImageValidationMetricsKey.app_name, getApplicationName(context));
		putMetric(metrics,
				ImageValidator.ImageValidationMetricsKey.scanning_sdk_git_revision, "49c26bb");
		putMetric(metrics,
				ImageValidator.ImageValidationMetricsKey.scanning_sdk_git_branch, "hotfix/security-vulnerability-fixes-v3");
		putMetric(metrics,
				ImageValidator.ImageValidationMetricsKey.scanning_sdk_version, "4.3.5");
		putMetric(metrics,
				ImageValidator.ImageValidationMetricsKey.scanning_sdk_build, "20221221104550");
	}

	/**
	 * Uses the enum constant's name, not its description, as the map key; an existing entry with
	 * that key is replaced.
	 */
	private void putMetric(Map<String, String> metrics, Enum<? extends Metrics.Key> key, String value) {
		metrics.put(key.name(), value);
	}

	/**
	 * Copies every entry, converting the key with toString; for an enum key with no toString
	 * override this equals its name, matching putMetric.
	 */
	private void addMetrics(Map<String, String> metrics, Metrics addedMetrics) {
		for (Map.Entry<Metrics.Key, String> entry : addedMetrics.getMetrics().entrySet()) {
			metrics.put(entry.getKey().toString(), entry.getValue());
		}
	}

	/**
	 * Returns "package/label". A labelRes of 0 means there is no string resource, so the fixed
	 * nonLocalizedLabel is used instead. Any failure, such as that label being null, is logged and
	 * yields "Unknown: " plus the exception message rather than propagating.
	 */
	private static String getApplicationName(Context context) {
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			int stringId = applicationInfo.labelRes;
			String applicationName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString()
					: context.getString(stringId);
			return applicationInfo.packageName + "/" + applicationName;
		} catch (Exception e) {
			Logger.e(logTag, "Failed getting application name", e);
			return "Unknown: " + e.getMessage();
		}
	}

	/**
	 * Scans every public field of Build.VERSION_CODES and appends the name of each one whose int
	 * value equals SDK_INT, so a device at VERSION_CODES.R yields "android R"; with no match the
	 * result is just "android ".
	 */
	public static String getOsVersionName() {
		StringBuilder androidOsVersionStringBuilder = new StringBuilder("android ");
		for (Field field : Build.VERSION_CODES.class.getFields()) {
			String fieldName = field.getName();
			try {
				// For a static field getInt ignores the object argument; any field whose read
				// throws is logged and skipped.
				int fieldValue = field.getInt(new Object());
				if (fieldValue == Build.VERSION.SDK_INT) {
					androidOsVersionStringBuilder.append(fieldName);
				}
			} catch (Exception e) {
				Logger.e(logTag, "Failed getting OS version name: " + e.getMessage(), e);
			}
		}
		return androidOsVersionStringBuilder.toString();
	}
}
