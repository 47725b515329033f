/*
 * Scanner configuration used for Quark scanning. It sets the same fixed scanner1 values as the
 * legacy config and one concurrent operation, takes raw mode, white balance and the full-on-screen
 * preview requirement from the NSScannerConfig, and requires the preview to match the frame's
 * aspect ratio. A target-size image setup selector that accepts only one frame aspect ratio
 * chooses the camera frames.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.gssd.ssavp.scanner2.frame.TargetSizeBasedCameraImageSetupSelector;

class TargetSizeScannerConfig extends ScannerConfig {

   TargetSizeScannerConfig(NSScannerConfig nsScannerConfig) {
      nsScannerConfig.getCurrentConfig().getNsProject().getDecodingConfig().getQuark();

      this.setParameter(ScannerConfig.Scanner1Keys.SCANNER1_CAMERA_VIEW_ANGLE, 30.0F);
      this.setParameter(ScannerConfig.Scanner1Keys.SCANNER1_REPEAT_AUTOFOCUS_DELAY_IN_MS, 300);
      this.setParameter(ScannerConfig.Scanner1Keys.SCANNER_MAX_CONCURRENT_OPERATIONS, 1);

      // Quark configurations
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_PREFER_RAW_IMAGES, nsScannerConfig.isRawMode());
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_WHITE_BALANCE_PREFERENCE, nsScannerConfig.getWhiteBalancePreference());
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER_MAX_CONCURRENT_OPERATIONS, 1);
      // Unlike LegacyCameraScannerConfig, the target aspect ratio is used here.
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_USE_TARGET_ASPECT_RATIO, true);
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_PREVIEW_MUST_MATCH_FRAME_ASPECT_RATIO, true);
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_DOES_WANT_PREVIEW_FULLY_ON_SCREEN, nsScannerConfig.requirePreviewFullyOnScreen());
      TargetSizeBasedCameraImageSetupSelector imageSetupSelector = new TargetSizeBasedCameraImageSetupSelector(33.75F);
      // Only frames whose aspect ratio is 0.75, that is 3:4, are accepted.
      imageSetupSelector.setAcceptedFrameAspectRatios(new float[]{0.75F});
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR, imageSetupSelector);

   }

}
