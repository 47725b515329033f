/*
 * Sums a sharpness score, a module size score and an optional 20-point bonus into one
 * user-feedback score, capped at 100.
 */
package com.lorriria.ns.android.internal.scanning.decoding.quality;

public class NSQualityScalarMeasureForUserFeedback {

	private static int scoreQrModuleSize(float nQrModuleSize) {
		// a module size of 24 scores 50
		return Math.round(50 * nQrModuleSize / 24);
	}

	public static int getQualityMeasureForUserFeedback(NSFrameOperationMetrics metrics, boolean hasBonus) {
		int sum = scoreSharpness(metrics.getSharpness(), metrics.getMinSharpness())
				+ scoreQrModuleSize(metrics.getQRModuleSize())
				+ (hasBonus ? 20 : 0);
		// For example, a sharpness twice the minimum scores 60 and a module size of 24 scores 50,
		// so the sum of 110 is capped to 100.
		return Math.min(sum, 100);
	}

	private static int scoreSharpness(float sharpness, float minSharpness) {
		// a sharpness equal to minSharpness scores 30
		return Math.round(30 * sharpness / minSharpness);
	}

}
