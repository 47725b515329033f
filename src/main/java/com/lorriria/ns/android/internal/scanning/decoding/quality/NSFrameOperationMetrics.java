/*
 * Bundles what is known about one analysed camera frame: two elapsed times, the capture metadata,
 * image metrics, the core analysis Metrics, two forced-capability flags and the project
 * configuration. All of it is fixed at construction and only read afterwards. Sharpness and module
 * size are not stored; they are parsed on each call from string entries of the core Metrics.
 * Camera details are forwarded to the FrameCaptureMetadata, and asMap hands the whole object to
 * the MetricsDelegate to build the string map.
 */
package com.lorriria.ns.android.internal.scanning.decoding.quality;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.android.internal.metrics.MetricsDelegate;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandler;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.validating.checker.provided.DiracSharpnessChecker;
import com.lorriria.ns.validating.checker.provided.ModuleSizeChecker;

import java.util.Map;

public class NSFrameOperationMetrics {
	private final long timeSinceScanningStartedInMs;
	private final long timeSinceFirstOccurrenceOfCurrentQrInMs;
	private final FrameCaptureMetadata frameCaptureMetadata;
	private final ImageMetricsContainer imageMetrics;
	private final Metrics nsCoreMetrics;

	private final boolean fingerprintCapabilityForced;
	private final boolean diyCheckCapabilityForced;

	private final NSProjectConfigHandler nsProjectConfig;
	private final MetricsDelegate metricsDelegate;

	public NSFrameOperationMetrics(MetricsDelegate metricsDelegate,
								   Metrics nsCoreMetrics,
								   long timeSinceScanningStartedInMs,
								   long timeSinceFirstOccurrenceOfCurrentQrInMs,
								   FrameCaptureMetadata metadata,
								   ImageMetricsContainer imageMetrics,
								   boolean fingerprintCapabilityForced,
								   boolean diyCheckCapabilityForced,
								   NSProjectConfigHandler nsProjectConfig) {

		this.metricsDelegate = metricsDelegate;
		this.timeSinceFirstOccurrenceOfCurrentQrInMs = timeSinceFirstOccurrenceOfCurrentQrInMs;
		this.timeSinceScanningStartedInMs = timeSinceScanningStartedInMs;

		this.frameCaptureMetadata = metadata;
		this.imageMetrics = imageMetrics;
		this.nsCoreMetrics = nsCoreMetrics;

		this.nsProjectConfig = nsProjectConfig;
		this.fingerprintCapabilityForced = fingerprintCapabilityForced;
		this.diyCheckCapabilityForced = diyCheckCapabilityForced;
	}

	/**
	 * The delegate receives this object itself, so MetricsDelegate.getMetrics decides the map's
	 * keys and values and can read any of the getters below.
	 */
	public Map<String, String> asMap() {
		return metricsDelegate.getMetrics(this);
	}

	public FrameCaptureMetadata getFrameCaptureMetadata() {
		return frameCaptureMetadata;
	}
	
	public ImageMetricsContainer getImageMetrics() {
		return imageMetrics;
	}
	
	/**
	 * Reads the minimum focus that the Dirac sharpness check stored as a string. An absent key
	 * gives 0, and text that is not a float makes Float.parseFloat throw NumberFormatException.
	 */
	public float getMinSharpness() {
		String minSharpness = nsCoreMetrics.get(DiracSharpnessChecker.MetricsKey.image_check_sharpness_dirac_config_minFocus);
		return minSharpness == null ? 0 : Float.parseFloat(minSharpness);
	}
	
	public Metrics getNsCoreMetrics() {
		return nsCoreMetrics;
	}

	public NSProjectConfigHandler getNsProjectConfig() {
		return nsProjectConfig;
	}

	/**
	 * Parsed the same way as getMinSharpness from the module size check's result, so a frame where
	 * that check left no entry reports 0.
	 */
	public float getQRModuleSize() {
		String moduleSize = nsCoreMetrics.get(ModuleSizeChecker.MetricsKey.image_check_modulesize_result_moduleSize);
		return moduleSize == null ? 0 : Float.parseFloat(moduleSize);
	}

	/**
	 * Measured focus from the Dirac sharpness check, parsed again on every call; 0 when the entry
	 * is missing.
	 */
	public float getSharpness() {
		String focus = nsCoreMetrics.get(DiracSharpnessChecker.MetricsKey.image_check_sharpness_dirac_result_focus);
		return focus == null ? 0 : Float.parseFloat(focus);
	}

	public long getTimeSinceFirstOccurrenceOfCurrentQrInMs() {
		return timeSinceFirstOccurrenceOfCurrentQrInMs;
	}

	public long getTimeSinceScanningStartedInMs() {
		return timeSinceScanningStartedInMs;
	}

	/**
	 * Forwards to the capture metadata, so this and the other camera getters below need a non-null
	 * metadata argument at construction.
	 */
	public String getWhiteBalance() {
		return frameCaptureMetadata.getWhiteBalance();
	}

	public boolean isCamera2() {
		return frameCaptureMetadata.isFromCamera2();
	}

	public boolean isDiyCheckCapabilityForced() {
		return diyCheckCapabilityForced;
	}

	public boolean isFingerprintCapabilityForced() {
		return fingerprintCapabilityForced;
	}

	public boolean isUsingRawImage() {
		return frameCaptureMetadata.isRaw();
	}
	
	public boolean isWithTorch() {
		return frameCaptureMetadata.isWithTorchOn();
	}

}
