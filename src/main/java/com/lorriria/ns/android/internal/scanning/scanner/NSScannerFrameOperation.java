/*
 * Runs the work for one camera frame. It posts an intermediate feedback, passes the image and
 * capture metadata to the configured delegate, sends the report to an optional scan logger, and
 * wraps the report, its feedback and the landscape frame size in an NSFrameOperationResult. Two
 * counters are used: a static one numbers frames for log lines, and one supplied by the factory
 * numbers the feedback messages.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperation;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReportForValidNS;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerController.OperationStatusNotifier;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ssavp.logger.Logger;

import java.util.concurrent.atomic.AtomicInteger;

class NSScannerFrameOperation implements FrameOperation<RGBImage, NSFrameOperationResult> {

	private static final String TAG = "a";

	/**
	 * Static, so it is shared by every instance and log frame numbers keep rising across
	 * operations and factories.
	 */
	private static final AtomicInteger frameCounter = new AtomicInteger(0);

	private final OperationStatusNotifier statusListener;
	private final AtomicInteger statusCounter;
	private final NSFrameOperationDelegate delegate;

	NSScannerFrameOperation(NSFrameOperationDelegate operationDelegate,
						OperationStatusNotifier statusListener,
						AtomicInteger statusCounter) {
		this.delegate = operationDelegate;
		this.statusListener = statusListener;
		this.statusCounter = statusCounter;
	}

	@Override
	public NSFrameOperationResult treatFrame(RGBImage image, FrameCaptureMetadata metadata) {
		final int frameNumber = frameCounter.getAndIncrement();
		Logger.v(TAG, "Treating frame " + frameNumber + " at " + metadata.getTreatedFramesPerSecond() + " fps");
		try {
			// The feedback is posted before the delegate runs, so the listener hears of the frame
			// even if decoding then throws.
			statusListener.notifyOperationIntermediateStatus(new NSScanningFeedback(NSScanningFeedback.NSScanningQualification.NO_CODE_FOUND, "Treating frame " + statusCounter.getAndIncrement(), false));
			final NSFrameOperationReport report = delegate.treatFrame(image, metadata);
			Logger.v(TAG, "Treated frame " + frameNumber + " status = " + report.getClass().getSimpleName());

			logReport(report);

			return new NSFrameOperationResult(report, report.getNSScanningFeedback(), toLandscapeDimension(image));
		} finally {
			Logger.v(TAG, "Treated frame " + frameNumber + " in " + metadata.getAgeInMs() + " ms since capture");
		}
	}

	/**
	 * Puts the longer side first, whatever the image orientation: for example, 1080 x 1920 becomes
	 * 1920 x 1080.
	 */
	private IntDimension toLandscapeDimension(RGBImage image) {
		return new IntDimension(Math.max(image.getWidth(), image.getHeight()),
				Math.min(image.getWidth(), image.getHeight()));
	}

	private void logReport(NSFrameOperationReport report) {
		if (InternalCustomization.hasScanLogger()) {
			// Counts as valid either a report of the valid-NS type or any report whose feedback
			// says a code was found and more images are needed.
			final boolean isValidScan = report instanceof NSFrameOperationReportForValidNS ||
					report.getNSScanningFeedback().getQualification() == NSScanningFeedback.NSScanningQualification.CODE_FOUND_AND_NEED_MORE_IMAGES;

			if (isValidScan) {
				InternalCustomization.getScanLogger().onValidImage(report);
			} else {
				InternalCustomization.getScanLogger().onInvalidImage(report);
			}
		}
	}

}
