/*
 * Builds the per-frame operations for the NS scanner and holds what they share: the frame-to-RGB
 * converter, the status listener and a frame counter. At construction it builds the converter,
 * sets an AndroidTesseractWrapper as the OCR engine on the shared OcrCheckerFactory, and then
 * picks a decoding delegate from the config. updateOperationDelegate can swap that delegate later.
 * Each operation captures the delegate that is current when createFrameOperation runs, so a swap
 * only affects operations created afterwards.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import android.content.Context;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperation;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationFactory;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatusListener;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.decoding.DecodingTimeDelegate;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationDecodeOnlyDelegate;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationOcrOnlyDelegate;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationPipelineLiveSwitches;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationValidationDelegate;
import com.lorriria.ns.android.internal.scanning.ocr.AndroidTesseractWrapper;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerController.OperationStatusNotifier;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.validating.ocr.OcrCheckerFactory;
import com.lorriria.ssavp.logger.Logger;

import java.util.concurrent.atomic.AtomicInteger;

class NSScannerFrameOperationFactory  implements FrameOperationFactory<RGBImage, NSFrameOperationResult> {

	private static final String TAG = "b";

	private final OperationStatusNotifier statusListener;
    private final Context context;

	/**
	 * Passed to every operation as its status counter, so feedback message numbers run on across
	 * all operations from this factory.
	 */
	private final AtomicInteger frameCounter = new AtomicInteger(0);

	private final ScannerFrameToRGBImageConverter frameConverter;
	private final DecodingTimeDelegate decodingTimeDelegate;
	private final NSFrameOperationPipelineLiveSwitches liveSwitches;

	/**
	 * Not final, because updateOperationDelegate replaces it when the config changes.
	 */
	private NSFrameOperationDelegate operationDelegate;

	NSScannerFrameOperationFactory(final Context context,
										  final OperationStatusNotifier statusListener,
										  final NSScannerConfig config,
										  final SymbolRoiDelegate symbolRoiDelegate,
										  final DecodingTimeDelegate decodingTimeDelegate,
										  final DecodingProgressiveListener decodingProgressiveListener,
										  final NSFrameOperationPipelineLiveSwitches liveSwitches) {
        this.context = context;
        this.statusListener = statusListener;
		this.liveSwitches = liveSwitches;

        this.decodingTimeDelegate = decodingTimeDelegate;
		frameConverter = new ScannerFrameToRGBImageConverter(context, symbolRoiDelegate, config);

        // Runs before the first delegate is built, so the OCR engine is already set on the shared
        // factory at that point.
        installOcrEngine();

        updateOperationDelegate(config, decodingProgressiveListener);
    }

	private void installOcrEngine(){
        OcrCheckerFactory.INSTANCE.setOcrEngine(new AndroidTesseractWrapper(context));
    }

    /**
     * Synchronized so that concurrent updates replace the delegate one at a time. Operations that
     * were already created keep the delegate they were given.
     */
    synchronized void updateOperationDelegate(final NSScannerConfig config,
                                           final DecodingProgressiveListener decodingProgressiveListener) {
        operationDelegate = createOperationDelegate(config, decodingProgressiveListener);
    }

	@Override
	public FrameOperation<RGBImage, NSFrameOperationResult> createFrameOperation() {
		// Every operation shares the same counter and listener but gets the delegate that is
		// current at this moment.
		return new NSScannerFrameOperation(operationDelegate, statusListener, frameCounter);
	}

	@Override
	public FrameOperationStatusListener<NSFrameOperationResult> getOperationsStatusListener() {
		return statusListener;
	}

	@Override
	public ScannerToOperationFrameConverter<RGBImage> getScannerFrameConverter() {
		return frameConverter;
	}

	/**
	 * Picks a delegate in a fixed priority. HRC symbols get the OCR-only delegate and QUARK gets
	 * decode-only. After that the device customization decides between validation (fingerprint)
	 * and decode-only, in that order, so a device whose customization implies both gets
	 * validation. Any other case logs an error and falls back to decode-only.
	 */
	private NSFrameOperationDelegate createOperationDelegate(final NSScannerConfig config,
														 final DecodingProgressiveListener decodingProgressiveListener) {

		if (config.getDetectableSymbol() == DetectableSymbol.HRC) {
			// The OCR-only delegate receives neither the progressive listener nor the live
			// switches.
			return new NSFrameOperationOcrOnlyDelegate(context, config.getDeviceCapabilities(), config.getCurrentConfig(), decodingTimeDelegate);
		}

		if (config.getDetectableSymbol() == DetectableSymbol.QUARK){
			return new NSFrameOperationDecodeOnlyDelegate(
					context,
					config.getDetectableSymbol(),
					config.getDeviceCapabilities(),
					config.getCurrentConfig(),
					decodingTimeDelegate,
					decodingProgressiveListener,
					liveSwitches);
		}

		if (InternalCustomization.doesSmicCustomizationImplyFingerprint(config.getDeviceCapabilities())) {
			// Only this delegate gets the anti-DIY flag and the status listener, and it gets no
			// progressive listener or live switches.
			return new NSFrameOperationValidationDelegate(
					context,
					config.getDetectableSymbol(),
					config.getDeviceCapabilities(),
					config.getCurrentConfig(),
					config.isDoingAntiDiyCheck(),
					decodingTimeDelegate,
					statusListener);
		}

		if (InternalCustomization.doesSmicCustomizationImplyDecodeOnly(config.getDeviceCapabilities())) {
			return new NSFrameOperationDecodeOnlyDelegate(
					context,
					config.getDetectableSymbol(),
					config.getDeviceCapabilities(),
					config.getCurrentConfig(),
					decodingTimeDelegate,
					decodingProgressiveListener,
					liveSwitches);
		}

		Logger.e(TAG, "No capabilities for this device");
		// Fallback when no capability matches
		return new NSFrameOperationDecodeOnlyDelegate(
				context,
				config.getDetectableSymbol(),
				config.getDeviceCapabilities(),
				config.getCurrentConfig(),
				decodingTimeDelegate,
				decodingProgressiveListener,
				liveSwitches);
	}
}
