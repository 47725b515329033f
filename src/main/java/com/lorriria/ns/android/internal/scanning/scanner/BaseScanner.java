/*
 * Abstract base for a scanner that keeps a running flag, a listener, vibration feedback and a
 * viewfinder size delegate tied to a scanning fragment. The constructor builds the delegate from
 * the config and registers it with the fragment as its view finder size provider, so sizing calls
 * made here reach what the fragment draws. Subclasses start and stop the camera and feed frame
 * results back through the viewfinder and feedback helpers. Feedback goes both to the fragment's
 * UI and to the vibrator, and scan reports either mark a detected stamp or reset the viewfinder.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerCameraException;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.NSScanningFragment;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.android.internal.scanning.ui.NSScanningVibratingFeedback;
import com.lorriria.ns.validating.stamp.NSProject;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class BaseScanner {
   /**
    * Starts false and is changed only through setRunning; the atomic wrapper lets it be set and
    * read without a lock.
    */
   private final AtomicBoolean running = new AtomicBoolean(false);
   private final NSScannerListener listener;
   private final NSScanningVibratingFeedback vibratingFeedback;

   private final ViewFinderSizeDelegateForNewUx viewFinderSizeDelegate;

   private final NSScanningFragment fragment;

   BaseScanner(Context context, NSScannerListener listener, NSScanningFragment fragment, NSScannerConfig config) {
      this.listener = listener;
      this.fragment = fragment;
      this.vibratingFeedback = new NSScanningVibratingFeedback(context);
      // The same decode-only flag, derived from the device capabilities, is passed again by
      // updateViewFinderConfig when the config changes.
      boolean smicCustomizationImpliesDecodeOnly = InternalCustomization.doesSmicCustomizationImplyDecodeOnly(config.getDeviceCapabilities());
      viewFinderSizeDelegate = new ViewFinderSizeDelegateForNewUx(context, config.getDetectableSymbol(), config.getCurrentConfig().getNsProject(), config.isDoingAntiDiyCheck(), smicCustomizationImpliesDecodeOnly, this.fragment);
      // From here on the fragment asks this delegate for the viewfinder size, so every later call
      // on the delegate shows on screen.
      fragment.setViewFinderSizeProvider(viewFinderSizeDelegate);

   }


   void setRunning(boolean isRunning) {
      running.set(isRunning);
   }


   NSScannerListener getListener() {
      return listener;
   }

   /**
    * Returns the same delegate object that sizes the viewfinder, seen as a region-of-interest
    * source; subclasses hand it to their frame pipeline.
    */
   protected SymbolRoiDelegate getSymbolRoiDelegate() {
      return viewFinderSizeDelegate;
   }

   void resetViewFinder() {
      viewFinderSizeDelegate.scheduleResetAnimation();
   }

   final void removeCameraView() {
      this.fragment.removeCameraView();
   }

   boolean isRunning() {
      return running.get();
   }

   /**
    * The fragment shows the feedback first, then the vibrator reacts to its qualification alone,
    * so both are driven by one feedback object.
    */
   final void updateFeedback(NSScanningFeedback feedback) {
      fragment.updateUserFeedback(feedback);
      vibratingFeedback.makeVibratingFeedback(feedback.getQualification());
   }

   final void setCameraView(Fragment cameraView) {
      this.fragment.setCameraView(cameraView);
   }


   public abstract void startScanning() throws NSScannerCameraException;

   /**
    * stop the camera
    */
   public abstract void stopScanning();

   /**
    * Clears the running flag of this scanner.
    */
   public abstract void clearRunningFlag();

   /**
    * Requests an autofocus from the camera.
    */
   abstract void requestAutofocus();

   void updateViewFinderConfig(DetectableSymbol detectableSymbol, NSProject nsProject, boolean addStampsOutWarning, boolean smicCustomizationImpliesDecodeOnly) {
      viewFinderSizeDelegate.configure(detectableSymbol, nsProject, addStampsOutWarning, smicCustomizationImpliesDecodeOnly);
   }

   /**
    * updates the size to draw based on the currently decoded frame
    */
   void updateViewFinderFromOutcome(NSFrameOperationResult outcome) {
      // Sizes the viewfinder from the frame that was actually decoded, not from a default.
      viewFinderSizeDelegate.setLandscapeFrameSize(outcome.getViewFinderSize());
   }

   void setViewFinderModuleSize(NSFrameOperationReport report) {
      // The size is the product of the report's module size and small size, truncated by the int
      // cast when fractional; for example 3.5 and 21 give 73.5, which becomes 73.
      viewFinderSizeDelegate.computeDefaultViewFinderSize((int) (report.getQRModuleSize() * report.getQrSmallSize()));
   }

   void onScanReport(NSScanningReport report) {
      // A null code text resets the viewfinder; any non-null text, including an empty one, is
      // passed on as the detected stamp id.
      String detectedStampId = report.getCodeText();
      if (detectedStampId != null) {
         viewFinderSizeDelegate.onStampDetected(detectedStampId);
      } else {
         resetViewFinder();
      }
   }
}
