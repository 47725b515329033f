/*
 * Runs the shared part of per-frame scanning and gives subclasses the tools to report on each
 * frame. treatFrame first checks the Camera2 auto exposure and auto focus states through
 * checkSkipFastImagePrerequisites. If either is not ready, it returns an invalid-frame report
 * qualified as image-not-ready and never calls the subclass. Otherwise it hands the frame to
 * doTreatFrame, whose result is returned unchanged. Subclasses map their failure sets to a
 * qualification with getQualification and build valid or invalid reports through helpers. Those
 * helpers share the per-instance device description, the metrics delegate and the decoding time
 * delegate.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.os.Build;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.internal.metrics.MetricsDelegate;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.parameters.SmartActions;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandler;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.analysis.AnalysisImage;
import com.lorriria.ns.android.internal.scanning.decoding.quality.NSFrameOperationMetrics;
import com.lorriria.ns.android.internal.scanning.scanner.NSFrameOperationDelegate;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.hardware.ReadingDevice;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.reports.InvalidImageReport;
import com.lorriria.ns.reports.OcrMetrics;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.service.ConfigVariantHolder;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.validating.checker.provided.CChecker;
import com.lorriria.ns.validating.checker.provided.DiracSharpnessChecker;
import com.lorriria.ns.validating.checker.provided.EChecker;
import com.lorriria.ns.validating.checker.provided.ExposureChecker;
import com.lorriria.ns.validating.checker.provided.GeometryChecker;
import com.lorriria.ns.validating.checker.provided.MandatoryFeaturesInImageChecker;
import com.lorriria.ns.validating.checker.provided.ModuleSizeChecker;
import com.lorriria.ns.validating.checker.provided.ReflectionsChecker;
import com.lorriria.ns.validating.ocr.OcrFailures;
import com.lorriria.ns.validating.validators.authenticatableness.AuthenticablenessValidationFailure;
import com.lorriria.ssavp.logger.Logger;

import java.util.Set;

/**
 * Subclasses supply only doTreatFrame; skipping frames, timing logs and report assembly all live
 * here.
 */
abstract class AbstractFrameOperation implements NSFrameOperationDelegate {

    private static final String TAG = "a";

    /**
     * Neutral metadata for frames without real capture data. isFromCamera2 returns false, so
     * checkSkipFastImagePrerequisites never calls the two Camera2 getters on it, and those getters
     * throw. Any other caller must check isFromCamera2 before asking for Camera2 data.
     */
    protected static final FrameCaptureMetadata NULL_FRAME_CAPTURE_METADATA = new FrameCaptureMetadata() {
        @Override
        public String getWhiteBalance() {
            return "undefined";
        }

        @Override
        public long getAgeInMs() {
            return 0;
        }

        @Override
        public long getTimeStamp() {
            return 0;
        }

        @Override
        public boolean isWithTorchOn() {
            return false;
        }

        @Override
        public float getTreatedFramesPerSecond() {
            return 0;
        }

        @Override
        public boolean isRaw() {
            return false;
        }

        @Override
        public boolean isFromCamera2() {
            return false;
        }

        @Override
        public CameraCharacteristics getCameraCharacteristics() {
            // Reached only if a caller skips the isFromCamera2 check.
            throw new RuntimeException("not implemented for camera 1");
        }

        @Override
        public CaptureResult getCaptureResultMetadata() {
            throw new RuntimeException("not implemented for camera 1");
        }
    };
    /**
     * Static, so every skipped-frame report from every instance is given this same Metrics object.
     */
    private static final Metrics EMPTY_METRICS = new Metrics();
    protected final DeviceCapabilities deviceCapabilities;

    private final Context context;
    private final DecodingTimeDelegate decodingTimeDelegate;
    private final ReadingDevice readingDevice;
    private final MetricsDelegate metricsDelegate;
    private final NSProjectConfigHandler projectConfigHandler;
    /**
     * May be null; doFailFastDecoding treats a null value as the switch being off.
     */
    private final NSFrameOperationPipelineLiveSwitches pipelineLiveSwitches;

    /**
     * The device description and the metrics delegate are built once here and reused for every
     * frame this instance treats. createReadingDevice reads only Build fields, so its place among
     * the assignments does not matter.
     */
    AbstractFrameOperation(Context context,
                           DeviceCapabilities deviceCapabilities,
                           NSProjectConfigHandler projectConfigHandler,
                           DecodingTimeDelegate decodingTimeDelegate,
                           NSFrameOperationPipelineLiveSwitches pipelineLiveSwitches) {
        this.context = context;
        this.deviceCapabilities = deviceCapabilities;
        this.projectConfigHandler = projectConfigHandler;
        this.decodingTimeDelegate = decodingTimeDelegate;
        readingDevice = createReadingDevice();
        metricsDelegate = new MetricsDelegate(context);
        this.pipelineLiveSwitches = pipelineLiveSwitches;
    }

    /**
     * Called by treatFrame only for frames that passed the readiness check; the frame is the same
     * image that was checked.
     */
    abstract protected NSFrameOperationReport doTreatFrame(RGBImage image, FrameCaptureMetadata frameCaptureMetadata);

    /**
     * Describes the handset from the Build model, device, serial and release fields, plus the
     * fixed platform name "android".
     */
    private ReadingDevice createReadingDevice() {
        return new ReadingDevice(Build.MODEL, Build.DEVICE, Build.SERIAL, Build.VERSION.RELEASE, "android");
    }

    ConfigVariantHolder getConfigVariantHolder() {
        return projectConfigHandler.getConfigVariantHolder();
    }

    DecodingTimeDelegate getDecodingTimeDelegate() {
        return decodingTimeDelegate;
    }

    ReadingDevice getReadingDevice() {
        return readingDevice;
    }

    /**
     * Returns null when the frame should be treated, or a report holding only the not-ready
     * failures when it should be skipped. Only Camera2 frames with a capture result are checked;
     * any other frame always passes. Each check can be turned off through InternalCustomization,
     * and that state then counts as ready. Example: both checks on, AE CONVERGED, AF ACTIVE_SCAN
     * gives afState false, so the report holds only AUTO_FOCUS_NOT_READY.
     */
    protected ImageStampQualityReport checkSkipFastImagePrerequisites(RGBImage image, FrameCaptureMetadata frameCaptureMetadata) {
        ImageStampQualityReport imageStampQualityReport = null;
        // The isFromCamera2 test must come first because the metadata's Camera2 getter may throw
        // for other frames.
        CaptureResult cameraResult = frameCaptureMetadata.isFromCamera2() ? frameCaptureMetadata.getCaptureResultMetadata() : null;
        if (cameraResult != null) {
            boolean checkAe = InternalCustomization.isSkipNotAEReadyFrames();
            // Short-circuit: with the check off, isAeStateReady is not called and logs nothing.
            boolean aeState = !checkAe || isAeStateReady(cameraResult);
            boolean checkAf = InternalCustomization.isSkipNotAFReadyFrames();
            boolean afState = !checkAf || isAfStateReady(cameraResult);
            if (!aeState || !afState) {
                Logger.v(TAG,
                        "SKIPPING frame " + " with AE in state " + cameraResult.get(CaptureResult.CONTROL_AE_STATE) + " and AF in state " + cameraResult.get(CaptureResult.CONTROL_AF_STATE));
                imageStampQualityReport = createSkipReport(aeState, afState,
                        new IntDimension(image.getWidth(), image.getHeight()));
            } else {
                Logger.v(TAG,
                        "treating frame " + " with AE in state " + cameraResult.get(CaptureResult.CONTROL_AE_STATE) + " and AF in state " + cameraResult.get(CaptureResult.CONTROL_AF_STATE));
            }
        }
        return imageStampQualityReport;
    }

    NSProjectConfigHandler getProjectConfigHandler() {
        return projectConfigHandler;
    }

    /**
     * False when no live switches were given.
     */
    protected boolean doFailFastDecoding() {
        return pipelineLiveSwitches != null && pipelineLiveSwitches.doFailFastDecoding();
    }

    String getProjectName() {
        return getProjectConfigHandler().getNsProject().getName();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The finally block logs the elapsed time on both paths, and also when doTreatFrame throws.
     * The skipped flag only chooses the label in that log line.
     */
    @Override
    public NSFrameOperationReport treatFrame(RGBImage image, FrameCaptureMetadata frameCaptureMetadata) {
        Logger.v(TAG, "[measuring-time] treatFrame " + image.getWidth() + "x" + image.getHeight());
        long beforeRenderingTime = System.currentTimeMillis();
        boolean skipped = false;
        try {
            // frames whose auto exposure or auto focus is not ready are reported without decoding
            ImageStampQualityReport imageStampQualityReport = checkSkipFastImagePrerequisites(image, frameCaptureMetadata);
            if (imageStampQualityReport != null) {
                skipped = true;
                // A skipped frame has no decoding result, so it gets the shared empty metrics,
                // empty failure codes, a fixed debug text and an analysis image that is kept only
                // if the global flags ask for it.
                return makeFrameInvalidNSReport(getQualification(imageStampQualityReport.getFailures()),
                        EMPTY_METRICS,
                        frameCaptureMetadata,
                        "", "", "Skipped frame not ready",
                        createAnalysisImage(image, frameCaptureMetadata, false));
            }

            return doTreatFrame(image, frameCaptureMetadata);
        } finally {
            Logger.v(TAG, "[measuring-time] treatFrame, after "
                    + (skipped ? "skipped" : "treat")
                    + " " + (System.currentTimeMillis() - beforeRenderingTime) + " ms ");
        }
    }

    /**
     * A missing AE state counts as ready, so devices that do not report it are never skipped for
     * exposure. CONVERGED, FLASH_REQUIRED and INACTIVE count as ready. SEARCHING, PRECAPTURE and
     * LOCKED do not.
     */
    private boolean isAeStateReady(CaptureResult cameraResult) {
        Integer aeState = cameraResult.get(CaptureResult.CONTROL_AE_STATE);
        Logger.v(TAG, "aeState = " + aeState);
        return aeState == null
                || Integer.valueOf(CaptureResult.CONTROL_AE_STATE_CONVERGED).equals(aeState)
                || Integer.valueOf(CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED).equals(aeState)
                || Integer.valueOf(CaptureResult.CONTROL_AE_STATE_INACTIVE).equals(aeState);
    }

    /**
     * Only PASSIVE_FOCUSED and FOCUSED_LOCKED count as ready. Unlike the AE check, a null AF state
     * fails both equals tests. With the AF check on, a device that reports no AF state therefore
     * has every Camera2 frame skipped.
     */
    private boolean isAfStateReady(CaptureResult cameraResult) {
        Integer afState = cameraResult.get(CaptureResult.CONTROL_AF_STATE);
        Logger.v(TAG, "afState = " + afState);
        return Integer.valueOf(CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED).equals(afState) || Integer.valueOf(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED).equals(afState);
    }

    /**
     * Picks a single metric string to describe the failure, tested in a fixed priority: Dirac
     * focus result, then OCR text with its confidence, then module size, then perspective
     * deformation. Example: failures holding both DIRAC_OUT_OF_FOCUS and TOO_SMALL_MODULE_SIZE
     * return only the focus metric. Any other failure set yields an empty string.
     */
    protected String getDiagnosticUsefulDebugMetrics(InvalidImageReport failureReport) {
        if (failureReport.getFailures().contains(DiracSharpnessChecker.Reason.DIRAC_OUT_OF_FOCUS)) {
            return failureReport.getMetrics().get(DiracSharpnessChecker.MetricsKey.image_check_sharpness_dirac_result_focus);
        } else if (failureReport.getFailures().contains(OcrFailures.OCR_READ_INVALID_TEXT)) {
            // Builds text followed by an apostrophe and the confidence in parentheses; this method
            // adds no opening quote.
            return failureReport.getMetrics().get(OcrMetrics.image_ocr_result_text) + "'(" + failureReport.getMetrics().get(OcrMetrics.image_ocr_result_confidence) + ")";
        } else if (failureReport.getFailures().contains(ModuleSizeChecker.Reason.TOO_SMALL_MODULE_SIZE)
                || failureReport.getFailures().contains(ModuleSizeChecker.Reason.TOO_BIG_MODULE_SIZE)) {
            return failureReport.getMetrics().get(ModuleSizeChecker.MetricsKey.image_check_modulesize_result_moduleSize);
        } else if (failureReport.getFailures().contains(GeometryChecker.Reason.GEOMETRY_NOT_FLAT_ENOUGH)) {
            return failureReport.getMetrics().get(GeometryChecker.MetricsKey.image_check_perspectiveDeformation_result_deformation);
        } else {
            return "";
        }
    }

    /**
     * The image is kept whenever it must be sent, kept or saved; the send decision is passed into
     * AnalysisImage. Example: conserveImage false, no send flags and isKeepImage true gives an
     * AnalysisImage with sending off. With every flag off it returns null, so reports must accept
     * a missing analysis image.
     */
    AnalysisImage createAnalysisImage(RGBImage frame, FrameCaptureMetadata frameCaptureMetadata, boolean conserveImage) {
        boolean sendImage = conserveImage || InternalCustomization.isSendAnalysisImage() || SmartActions.INSTANCE.isSendImages();
        boolean saveOrDisplay = sendImage || InternalCustomization.isKeepImage() || InternalCustomization.isSaveAnalysisImage();
        return saveOrDisplay ? new AnalysisImage(frame, frameCaptureMetadata, sendImage) : null;
    }

    /**
     * Scanning and symbol durations are read from the decoding time delegate at call time, so the
     * metrics show the timing as of report creation.
     */
    NSFrameOperationMetrics createFrameMetrics(Metrics metrics,
                                               FrameCaptureMetadata frameCaptureMetadata,
                                               boolean forceFingerprintVerification,
                                               boolean forceDIYVerification,
                                               ImageMetricsContainer imageMetricsContainer) {
        return new NSFrameOperationMetrics(metricsDelegate, metrics,
                decodingTimeDelegate.getScanningDuration(),
                decodingTimeDelegate.getSymbolDuration(), frameCaptureMetadata,
                imageMetricsContainer,
                forceFingerprintVerification, forceDIYVerification, getProjectConfigHandler());
    }

    /**
     * Maps failures to one user-facing qualification; the first match in a fixed order wins.
     * Not-ready failures come first, then the set is split on NO_CODE. Example: {NO_CODE,
     * UNDER_EXPOSED_IMAGE, DIRAC_OUT_OF_FOCUS} gives NO_CODE_FOUND_UNDEREXPOSED.
     * {TOO_SMALL_MODULE_SIZE, GEOMETRY_NOT_FLAT_ENOUGH} gives CODE_FOUND_TOO_FAR. An empty set
     * falls through to CODE_FOUND_UNKNOWN_FAILURE.
     */
    NSScanningFeedback.NSScanningQualification getQualification(Set<CheckFailure> failures) {
        if (failures.contains(SkipImageFastFailure.AUTO_EXPOSURE_NOT_READY)) {
            return NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND_IMAGE_NOT_READY;
        } else if (failures.contains(SkipImageFastFailure.AUTO_FOCUS_NOT_READY)) {
            return NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND_IMAGE_NOT_READY;
        } else if (failures.contains(ImageStampQualityReport.StampQualityCheckFailure.NO_CODE)) {
            if (failures.contains(ExposureChecker.Reason.OVER_EXPOSED_IMAGE)) {
                return NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND_OVEREXPOSED;
            } else if (failures.contains(ExposureChecker.Reason.UNDER_EXPOSED_IMAGE)) {
                return NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND_UNDEREXPOSED;
            } else if (failures.contains(ExposureChecker.Reason.NOT_ENOUGH_DYNAMIC_IMAGE)) {
                return NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND_LOW_DYNAMIC;
            } else if (failures.contains(DiracSharpnessChecker.Reason.DIRAC_OUT_OF_FOCUS)) {
                return NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND_TOO_BLURRY;
            } else if (failures.contains(ImageStampQualityReport.StampQualityCheckFailure.EXCEPTION)) {
                return NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND_WITH_EXCEPTION;
            } else {
                return NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND;
            }
        } else {
            // Without NO_CODE a code was read, so exposure and blur are still checked before
            // stamp, distance, flatness, reflection, C, E, DIY area, OCR and exception failures.
            if (failures.contains(ExposureChecker.Reason.OVER_EXPOSED_IMAGE)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_OVEREXPOSED;
            } else if (failures.contains(ExposureChecker.Reason.UNDER_EXPOSED_IMAGE)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_UNDEREXPOSED;
            } else if (failures.contains(ExposureChecker.Reason.NOT_ENOUGH_DYNAMIC_IMAGE)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_LOW_DYNAMIC;
            } else if (failures.contains(DiracSharpnessChecker.Reason.DIRAC_OUT_OF_FOCUS)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_TOO_BLURRY;
            } else if (failures.contains(ImageStampQualityReport.StampQualityCheckFailure.NO_STAMP)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_BUT_UNKNOWN;
            } else if (failures.contains(ModuleSizeChecker.Reason.TOO_SMALL_MODULE_SIZE)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_TOO_FAR;
            } else if (failures.contains(ModuleSizeChecker.Reason.TOO_BIG_MODULE_SIZE)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_TOO_CLOSE;
            } else if (failures.contains(GeometryChecker.Reason.GEOMETRY_NOT_FLAT_ENOUGH)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_NOT_FLAT;
            } else if (failures.contains(ReflectionsChecker.Reason.MODULES_TOO_FLASHY)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_MODULES_TOO_FLASHY;
            } else if (failures.contains(CChecker.Reason.C_NOT_SHARP_ENOUGH)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_C_NOT_SHARP_ENOUGH;
            } else if (failures.contains(CChecker.Reason.C_TOO_SHARP)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_C_TOO_SHARP;
            } else if (failures.contains(EChecker.Reason.E_NOT_SHARP_ENOUGH)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_E_NOT_SHARP_ENOUGH;
            } else if (failures.contains(CChecker.Reason.C_TORCH_ON_CODE)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_C_TORCH_ON_CODE;
            } else if (failures.contains(EChecker.Reason.E_TORCH_ON_CODE)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_E_TORCH_ON_CODE;
            } else if (failures.contains(MandatoryFeaturesInImageChecker.Reason.MANDATORY_DIY_AREA_NOT_VISIBLE)
                    || failures.contains(AntiDiyChecker.Reason.OUT_OF_IMAGE_FFT_AREA)) {
                // A DIY area that is either absent or outside the FFT region gives the same
                // qualification.
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_MISSING_MANDATORY_DIY_AREA;
            } else if (failures.contains(OcrFailures.OCR_AREA_OUT_OF_IMAGE)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_MISSING_MANDATORY_HRC_AREA;
            } else if (failures.contains(OcrFailures.OCR_NOT_READ) || failures.contains(
                    OcrFailures.OCR_READ_INVALID_TEXT)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_HRC_NOT_READ;
            } else if (failures.contains(OcrFailures.OCR_INVALID_CONFIG) || failures.contains(
                    OcrFailures.OCR_LOW_LEVEL_EXCEPTION)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_HRC_INTERNAL_ERROR;
            } else if (failures.contains(AuthenticablenessValidationFailure.EXCEPTION)) {
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_BUT_EXCEPTION;
            } else {
                // Reached when a code was read but no listed failure matched, including an empty
                // failure set; the full set is logged to help diagnose it.
                Logger.w(getClass().getSimpleName(), "Code read but unknown issue, failures are:" + failures.toString());
                return NSScanningFeedback.NSScanningQualification.CODE_FOUND_UNKNOWN_FAILURE;
            }
        }
    }

    /**
     * Invalid reports carry no image metrics container and a DIY status of UNDEFINED. The
     * fingerprint and DIY force flags are read again from the device capabilities on every call.
     * Whether images may be sent asynchronously is taken from SmartActions at build time.
     */
    protected NSFrameOperationReport makeFrameInvalidNSReport(
            NSScanningFeedback.NSScanningQualification nsScanningQualification,
            Metrics metrics,
            FrameCaptureMetadata frameCaptureMetadata,
            String displayableFailureCode,
            String failureCode,
            String hrcDebugDescription,
            AnalysisImage analysisImage) {
        NSFrameOperationMetrics frameMetrics = createFrameMetrics(metrics,
                frameCaptureMetadata,
                InternalCustomization.isFingerprintForced(deviceCapabilities),
                InternalCustomization.isDiyCheckForced(deviceCapabilities),
                null);
        return new NSFrameOperationReport(getProjectName(),
                getConfigVariantHolder(),
                nsScanningQualification,
                frameMetrics,
                displayableFailureCode,
                failureCode,
                NSScanningReport.DIYStatus.UNDEFINED,
                null,
                frameCaptureMetadata,
                analysisImage,
                hrcDebugDescription,
                "",
                SmartActions.INSTANCE.doesAllowAsynchronouslySendingImages());
    }

    /**
     * Metrics come from the validated image report rather than from a caller argument. The force
     * flags are read the same way as for invalid reports.
     */
    protected NSFrameOperationReportForValidNS makeFrameValidNSReport(ValidImageReport imageReport, FrameCaptureMetadata frameCaptureMetadata, AnalysisImage analysisImage) {
        boolean forceFingerprintVerification = InternalCustomization.isFingerprintForced(deviceCapabilities);
        boolean forceDIYVerification = InternalCustomization.isDiyCheckForced(deviceCapabilities);
        NSFrameOperationMetrics metrics = createFrameMetrics(imageReport.getMetrics(),
                frameCaptureMetadata,
                forceFingerprintVerification,
                forceDIYVerification,
                null);
        return new NSFrameOperationReportForValidNS(getProjectName(), getConfigVariantHolder(),
                imageReport, metrics, frameCaptureMetadata, analysisImage);
    }

    /**
     * Builds a report with fresh Metrics and one or both not-ready failures, depending on which
     * state failed. getQualification maps either failure to NO_CODE_FOUND_IMAGE_NOT_READY,
     * checking AE before AF.
     */
    private ImageStampQualityReport createSkipReport(boolean aeStateReadyOrUnknown,
                                                     boolean afStateReadyOrUnknown,
                                                     IntDimension frameSize) {

        // Unlike the skipped-frame report in treatFrame, this report gets its own Metrics
        // instance.
        ImageStampQualityReport result = new ImageStampQualityReport(new Metrics());
        if (!aeStateReadyOrUnknown) {
            result.getFailures().add(SkipImageFastFailure.AUTO_EXPOSURE_NOT_READY);
        }
        if (!afStateReadyOrUnknown) {
            result.getFailures().add(SkipImageFastFailure.AUTO_FOCUS_NOT_READY);
        }
        return result;
    }
}
