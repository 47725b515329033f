/*
 * Turns an NSScannerConfig into the generic ScannerConfig key set, writing values under both the
 * Scanner1 and Scanner2 key families. Both families limit concurrent frame operations to one.
 * Raw-image preference and white balance come from the config. The camera image selector caps
 * frame width at 2000, with the half-sensor limit off and a crop divider of 1.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.gssd.ssavp.scanner2.frame.LegacyCameraImageSetupSelector;

class NSScannerParameters extends ScannerConfig {
	NSScannerParameters(final NSScannerConfig scannerConfig) {

		final boolean isRawMode = scannerConfig.isRawMode();

		setParameter(Scanner1Keys.SCANNER1_CAMERA_VIEW_ANGLE, 30f);
		setParameter(Scanner1Keys.SCANNER1_REPEAT_AUTOFOCUS_DELAY_IN_MS, 300);
		setParameter(Scanner1Keys.SCANNER_MAX_CONCURRENT_OPERATIONS, 1);
		setParameter(Scanner2Keys.SCANNER2_PREFER_RAW_IMAGES, isRawMode);
		setParameter(Scanner2Keys.SCANNER_MAX_CONCURRENT_OPERATIONS, 1);
		setParameter(Scanner2Keys.SCANNER2_WHITE_BALANCE_PREFERENCE, scannerConfig.getWhiteBalancePreference());
		setParameter(Scanner2Keys.SCANNER2_USE_TARGET_ASPECT_RATIO, false);

		final LegacyCameraImageSetupSelector selector = new LegacyCameraImageSetupSelector();
		selector.setDoLimitYuvFrameToHalfSensor(false);
		selector.setFrameMaxWidth(2000);
		selector.setFrameSizeDividerToCropSensor(1);
		setParameter(Scanner2Keys.SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR, selector);
	}

}
