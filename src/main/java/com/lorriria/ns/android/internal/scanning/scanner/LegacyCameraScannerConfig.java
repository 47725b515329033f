/*
 * Fixed camera scanner configuration that NSScanner2 uses when the decode-only customization
 * applies and the symbol is not Quark. It caps concurrent frame operations at one for both scanner
 * generations, takes raw-image preference from the caller, turns off the target aspect ratio and
 * installs an image setup selector that limits frame width.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.gssd.ssavp.scanner2.frame.LegacyCameraImageSetupSelector;

class LegacyCameraScannerConfig extends ScannerConfig {
   LegacyCameraScannerConfig(boolean rawMode) {
      this.setParameter(ScannerConfig.Scanner1Keys.SCANNER1_CAMERA_VIEW_ANGLE, 30.0F);
      this.setParameter(ScannerConfig.Scanner1Keys.SCANNER1_REPEAT_AUTOFOCUS_DELAY_IN_MS, 300);
      this.setParameter(ScannerConfig.Scanner1Keys.SCANNER_MAX_CONCURRENT_OPERATIONS, 1);
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_PREFER_RAW_IMAGES, rawMode);
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER_MAX_CONCURRENT_OPERATIONS, 1);
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_USE_TARGET_ASPECT_RATIO, false);

      // limit resolution
      LegacyCameraImageSetupSelector selector = new LegacyCameraImageSetupSelector();
      // The frame is not limited to half the sensor; width is capped at 1500 instead, and a
      // divider of 1.0 leaves the sensor uncropped.
      selector.setDoLimitYuvFrameToHalfSensor(false);
      selector.setFrameMaxWidth(1500);
      selector.setFrameSizeDividerToCropSensor(1.0f);
      this.setParameter(ScannerConfig.Scanner2Keys.SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR, selector);
   }
}
