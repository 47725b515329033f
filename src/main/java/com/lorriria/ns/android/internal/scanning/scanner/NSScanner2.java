/*
 * Concrete scanner that wires the configuration, a frame-operation pipeline, a camera scanner and
 * the torch manager together, and turns each frame result into viewfinder, feedback and listener
 * calls. The constructor applies Quark customization, builds the progress monitor and pipeline,
 * creates the camera scanner, binds the torch and registers a config listener, in that order.
 * Results come back through ScanOperationListener and are dropped whenever the running flag is
 * false. A symbol change reconfigures the viewfinder, torch and pipeline, and can tear down and
 * rebuild the camera scanner in place.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lorriria.gssd.ssavp.scanner.ScannerFactory;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatusListener;
import com.lorriria.gssd.ssavp.scanner.common.Scanner;
import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerCameraException;
import com.lorriria.ns.android.internal.parameters.ExtraConfigKeys;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.NSScanningFragment;
import com.lorriria.ns.android.internal.scanning.decoding.DecodingTimeDelegate;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationIntermediateStatusListener;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationPipelineLiveSwitches;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.android.internal.scanning.progress.ScanningProgressMonitor;
import com.lorriria.ns.android.internal.scanning.progress.ScanningProgressMonitorFactory;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.symbology.quark.QuarkDecoderReferenceTime;
import com.lorriria.ssavp.logger.Logger;

import java.util.Map;

final class NSScanner2 extends BaseScanner {

   private static final String LOG_TAG = "com.lorriria.ns.android.internal.scanning.scanner.h";
   /**
    * Shared with the frame pipeline; its start time is reset on every startScanning.
    */
   private final DecodingTimeDelegate decodingTimeDelegate = new DecodingTimeDelegate();
   private final ScanningProgressMonitor progressMonitor;
   /**
    * Replaced by the config listener when the symbol change asks for a scanner restart.
    */
   private Scanner scanner; // NotNull (after ctor)
   private TorchController torchController;
   private final Context context;
   private final NSScannerConfig nsScannerConfig;

   NSScanner2(Context context,
              NSScannerConfig nsScannerConfig,
              NSScannerListener listener,
              NSScanningFragment parent) {
      super(context, listener, parent, nsScannerConfig);
      this.context = context;
      this.nsScannerConfig = nsScannerConfig;

      // Sets process-wide InternalCustomization values before the pipeline and scanner are built.
      applyQuarkCustomization(nsScannerConfig);

      progressMonitor = ScanningProgressMonitorFactory.INSTANCE.getProgressMonitor(nsScannerConfig, parent, listener);

      // The pipeline receives the base class's region-of-interest delegate plus the progress
      // monitor's optional listener and live switches, and reports back through a new
      // ScanOperationListener.
      NSScannerFrameOperationFactory frameCallback = createFramePipeline(context, nsScannerConfig, getSymbolRoiDelegate(),
            progressMonitor.getDecodingProgressiveListenerIfAny(),
            progressMonitor.getPipeLiveSwitchesIfAny());

      scanner = createScanner(frameCallback, nsScannerConfig);
      torchController = scanner.getTorchController();
      // TorchManager keeps only the latest controller and config, so start is called again
      // whenever either may have changed.
      TorchManager.getInstance().start(context, torchController, nsScannerConfig);

      // The listener captures this frameCallback so a symbol change updates the same pipeline that
      // the new scanner will use.
      nsScannerConfig.setListener(createConfigListener(context, frameCallback));

      checkCpuCapacity(nsScannerConfig);
   }

   @Override
   void requestAutofocus() {
      scanner.requestAutofocus();
   }

   @Override
   public void startScanning() throws NSScannerCameraException {
      try {
         // The running flag is set before the camera starts, since ScanOperationListener ignores
         // results that arrive while it is false.
         decodingTimeDelegate.resetScanningStartTime();
         setRunning(true);
         // The light sensor listener, dropped when scanning stopped, comes back with the scan.
         TorchManager.getInstance().start(context, torchController, nsScannerConfig);
         Fragment cameraView = scanner.start();
         setCameraView(cameraView);
         // Each scan starts from NO_CODE_FOUND feedback, which updates both the UI and the
         // vibrator.
         notifyNoCodeFound();
         getListener().onScanningStarted();
      } catch (Exception e) {
         Logger.e(LOG_TAG, "doStartScanning failed: ", e);
         throw new NSScannerCameraException("Something went wrong when tried to start scanning: " + e.getMessage(), e);
      }
   }

   @Override
   public void stopScanning() {
      // The light sensor listener is dropped before the camera stops; the running flag is left as
      // it is and is cleared only by clearRunningFlag.
      TorchManager.getInstance().stop(context);
      scanner.stop();
      this.removeCameraView();
   }

   protected void notifyNoCodeFound() {
      NSScanningFeedback feedback = new NSScanningFeedback(NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND, false);
      updateFeedback(feedback);
   }

   /**
    * Decides how the viewfinder reacts to a final outcome: every CODE_FOUND qualification listed
    * passes the report to onScanReport, HRC_FOUND_ONLY_DECODED leaves the viewfinder untouched,
    * and anything else resets it. For example CODE_FOUND_BUT_UNKNOWN is not listed here, so it
    * falls to default and resets the viewfinder.
    */
   private void handleFinalOutcome(NSFrameOperationResult outcome) {
      final NSFrameOperationReport report = outcome.getReport();
      switch (outcome.getFeedback().getQualification()) {
         case CODE_FOUND_ALL_OK:
         case CODE_FOUND_BUT_EXCEPTION:
         case CODE_FOUND_ONLY_DECODED:
         case CODE_FOUND_AND_NEED_MORE_IMAGES:
         case CODE_FOUND_PROCESSING_MULTI_IMAGES:
         case CODE_FOUND_TOO_FAR:
         case CODE_FOUND_TOO_CLOSE:
         case CODE_FOUND_C_TORCH_ON_CODE:
         case CODE_FOUND_E_TORCH_ON_CODE:
         case CODE_FOUND_C_TOO_SHARP:
         case CODE_FOUND_C_NOT_SHARP_ENOUGH:
         case CODE_FOUND_E_NOT_SHARP_ENOUGH:
         case CODE_FOUND_MISSING_MANDATORY_DIY_AREA:
         case CODE_FOUND_MISSING_MANDATORY_HRC_AREA:
         case CODE_FOUND_NOT_FLAT:
         case CODE_FOUND_OVEREXPOSED:
         case CODE_FOUND_UNDEREXPOSED:
         case CODE_FOUND_MODULES_TOO_FLASHY:
         case CODE_FOUND_LOW_DYNAMIC:
         case CODE_FOUND_TOO_BLURRY:
         case CODE_FOUND_HRC_NOT_READ:
         case CODE_FOUND_UNKNOWN_FAILURE:
         case CODE_FOUND_HRC_INTERNAL_ERROR:
            // These qualifications rely on the report being an NSScanningReport; the cast fails
            // with ClassCastException otherwise.
            onScanReport((NSScanningReport) report);
            break;
         case HRC_FOUND_ONLY_DECODED:
            //see handleAfterScanning()
            break;
         default:
            resetViewFinder();
            break;
      }
   }

   private void applyQuarkCustomization(NSScannerConfig nsScannerConfig) {
      // For Quark, the frame-skip flags and the non-progression delay are read from the project's
      // Quark image provider values; for any other symbol only the two frame-skip flags are reset.
      if (nsScannerConfig.getDetectableSymbol() == DetectableSymbol.QUARK) {
         Map<String, String> extraConfig = nsScannerConfig.getCurrentConfig().getNsProject().getDecodingConfig().getQuark()
               .getImageProvider().getValues();
         InternalCustomization.setSkipNotAEReadyFrames(ExtraConfigKeys.QUARK_SKIP_FRAME_NOT_AE_READY.getAsBoolean(extraConfig));
         InternalCustomization.setSkipNotAFReadyFrames(ExtraConfigKeys.QUARK_SKIP_FRAME_NOT_AF_READY.getAsBoolean(extraConfig));
         InternalCustomization.setQuarkNonProgressionDelayInSecBeforeSendingImage(ExtraConfigKeys.QUARK_NON_PROGRESS_TIMEOUT.getAsInt(extraConfig));
      } else {
         InternalCustomization.resetSkipNotAEReadyFrames();
         InternalCustomization.resetSkipNotAFReadyFrames();
      }
   }

   private NSScannerConfig.Listener createConfigListener(final Context context, final NSScannerFrameOperationFactory frameCallback) {
      return new NSScannerConfig.Listener() {
         @Override
         public void onDetectableSymbolChanged(NSScannerConfig config, boolean stopAndStartScanner) {
            // The viewfinder, torch and pipeline delegate are updated on every symbol change,
            // whether or not the scanner is restarted.
            updateViewFinderConfig(config.getDetectableSymbol(), config.getCurrentConfig().getNsProject(), config.isDoingAntiDiyCheck(), InternalCustomization.doesSmicCustomizationImplyDecodeOnly(config.getDeviceCapabilities()));
            TorchManager.getInstance().start(context, torchController, config);
            frameCallback.updateOperationDelegate(config, progressMonitor.getDecodingProgressiveListenerIfAny());
            if (stopAndStartScanner) {
               // Restart order matters: the old camera stops first, customization is reapplied for
               // the new symbol, then a new scanner and its torch controller replace the old ones
               // before scanning starts.
               stopScanning();
               applyQuarkCustomization(config);
               scanner = createScanner(frameCallback, config);
               torchController = scanner.getTorchController();
               TorchManager.getInstance().start(context, torchController, config);
               try {
                  startScanning();
               } catch (NSScannerCameraException e) {
                  Logger.e(getClass().getSimpleName(), "Could not restart scanner after changing symbol to detect", e);
                  getListener().onCoreException("Could not restart scanner after changing symbol to detect");
               }
            }
            // Run again because the new symbol may now be Quark.
            checkCpuCapacity(config);
         }

         @Override
         public void onTorchModeChanged(NSScannerConfig config) {
            // Calling start again re-evaluates the torch mode from the new config and drops any
            // earlier sensor listener.
            TorchManager.getInstance().start(context, torchController, config);
         }
      };
   }

   /**
    * Only Quark is checked; the listener is told of low CPU capacity only when the reference
    * decoding time is strictly above the project's limit, so 120 ms against a limit of 100
    * notifies while 100 against 100 does not.
    */
   private void checkCpuCapacity(NSScannerConfig nsScannerConfig) {
      if (nsScannerConfig.getDetectableSymbol() == DetectableSymbol.QUARK) {
         Logger.i(LOG_TAG, "checkCPUCapacity time = " + QuarkDecoderReferenceTime.INSTANCE.getReferenceTimeInMs() + " for limit " + nsScannerConfig.getCurrentConfig().getNsProject().getDecodingConfig().getQuark().getReferenceTimeLimit());
         if (QuarkDecoderReferenceTime.INSTANCE.getReferenceTimeInMs() > nsScannerConfig.getCurrentConfig().getNsProject().getDecodingConfig().getQuark().getReferenceTimeLimit()) {
            getListener().onLowCPUCapacityDetected();
         }
      } else {
         Logger.i(LOG_TAG, "checkCPUCapacity no quark ");
      }
   }

   @Override
   public void clearRunningFlag() {
      setRunning(false);
   }

   /**
    * Maps a final outcome to listener calls: ALL_OK sets the viewfinder module size and reports
    * the decode, the decode-only cases announce processing before reporting the decode, the
    * remaining CODE_FOUND cases report that scanning continues, and any other qualification
    * triggers no call.
    */
   private void handleAfterScanning(NSFrameOperationResult outcome) {
      final NSFrameOperationReport report = outcome.getReport();
      switch (outcome.getFeedback().getQualification()) {
         case CODE_FOUND_ALL_OK:
            setViewFinderModuleSize(report);
            getListener().onDecoded(report);
            break;
         case CODE_FOUND_BUT_EXCEPTION:
            getListener().onCoreException("Core exception (after code found)");
            break;
         case CODE_FOUND_ONLY_DECODED:
         case HRC_FOUND_ONLY_DECODED:
            getListener().onProcessingAfterScanning();
            getListener().onDecoded(report);
            break;
         case CODE_FOUND_BUT_UNKNOWN:
            // With the stop-on-unknown customization off, an unknown code is handled like the
            // still-scanning cases below.
            if (InternalCustomization.isStopScannerWhenUnknownCode()) {
               getListener().onUnknownCodeFound(report.getCodeText(), report.getCodeTextAsDisplayable());
               break;
            }
            // WARNING, NO BREAK
         case CODE_FOUND_AND_NEED_MORE_IMAGES:
         case CODE_FOUND_PROCESSING_MULTI_IMAGES:
         case CODE_FOUND_TOO_FAR:
         case CODE_FOUND_TOO_CLOSE:
         case CODE_FOUND_C_TORCH_ON_CODE:
         case CODE_FOUND_E_TORCH_ON_CODE:
         case CODE_FOUND_C_TOO_SHARP:
         case CODE_FOUND_C_NOT_SHARP_ENOUGH:
         case CODE_FOUND_E_NOT_SHARP_ENOUGH:
         case CODE_FOUND_MISSING_MANDATORY_DIY_AREA:
         case CODE_FOUND_MISSING_MANDATORY_HRC_AREA:
         case CODE_FOUND_NOT_FLAT:
         case CODE_FOUND_OVEREXPOSED:
         case CODE_FOUND_UNDEREXPOSED:
         case CODE_FOUND_MODULES_TOO_FLASHY:
         case CODE_FOUND_LOW_DYNAMIC:
         case CODE_FOUND_TOO_BLURRY:
         case CODE_FOUND_HRC_NOT_READ:
         case CODE_FOUND_UNKNOWN_FAILURE:
         case CODE_FOUND_HRC_INTERNAL_ERROR:
            getListener().onCodeFoundAndStillScanning(report);
            break;
         default:
            break;
      }
   }

   /**
    * Callback target of the frame pipeline; both methods do nothing once the running flag is
    * false.
    */
   class ScanOperationListener implements NSScannerController.OperationStatusNotifier {


      @Override
      public void notifyOperationFinalStatus(NSFrameOperationResult outcome) {
         if (isRunning()) {
            // resize the viewfinder now according to the actual frame that was decoded
            NSScanner2.this.updateViewFinderFromOutcome(outcome);
            // After the viewfinder resize the progress monitor sees the result, then the
            // viewfinder reacts, then UI and vibration update, and only then is the listener told.
            progressMonitor.update(outcome.getReport(), outcome.getFeedback());
            NSScanner2.this.handleFinalOutcome(outcome);
            NSScanner2.this.updateFeedback(outcome.getFeedback());
            NSScanner2.this.handleAfterScanning(outcome);
         }
      }

      @Override
      public void notifyOperationIntermediateStatus(NSScanningFeedback feedback) {
         if (isRunning()) {
            NSScanner2.this.updateFeedback(feedback);
            // An intermediate status flagged as after-scanning also tells the listener that
            // processing has begun.
            if (feedback.isAfterScanning()) {
               getListener().onProcessingAfterScanning();
            }
         }
      }
   }

   private NSScannerFrameOperationFactory createFramePipeline(Context context,
                                                              NSScannerConfig config,
                                                              SymbolRoiDelegate roiDelegate,
                                                              DecodingProgressiveListener onDecodingProgressiveListener,
                                                              NSFrameOperationPipelineLiveSwitches pipelineLiveSwitches) {

      return new NSScannerFrameOperationFactory(context,
            new ScanOperationListener(),
            config,
            roiDelegate,
            decodingTimeDelegate,
            onDecodingProgressiveListener,
            pipelineLiveSwitches
      );
   }

   /**
    * Picks the scanner configuration by symbol: Quark uses TargetSizeScannerConfig, the
    * decode-only customization uses LegacyCameraScannerConfig, and everything else uses
    * NSScannerParameters.
    */
   private Scanner createScanner(NSScannerFrameOperationFactory frameCallback, NSScannerConfig nsScannerConfig) {
      if (nsScannerConfig.getDetectableSymbol() == DetectableSymbol.QUARK) {
         ScannerFactory scannerFactory = new ScannerFactory(InternalCustomization.doesAllowCamera2());
         return scannerFactory.makeBestSuitableScanner(frameCallback, new TargetSizeScannerConfig(nsScannerConfig));
      } else if (InternalCustomization.doesSmicCustomizationImplyDecodeOnly(nsScannerConfig.getDeviceCapabilities())) {
         // The factory gets false whenever the QR/DM camera1 customization is on or camera2 is not
         // allowed; for example, camera2 allowed with the camera1 customization on still gives
         // false.
         boolean c1EvenForAndroid10 = InternalCustomization.isQrDmDecodeOnlyOnCamera1() || !InternalCustomization.doesAllowCamera2();
         ScannerFactory scannerFactory = new ScannerFactory(!c1EvenForAndroid10);
         return scannerFactory.makeBestSuitableScanner(frameCallback, new LegacyCameraScannerConfig(nsScannerConfig.isRawMode()));
      } else {
         ScannerFactory scannerFactory = new ScannerFactory(InternalCustomization.doesAllowCamera2());
         return scannerFactory.makeBestSuitableScanner(frameCallback, new NSScannerParameters(nsScannerConfig));
      }
   }
}
