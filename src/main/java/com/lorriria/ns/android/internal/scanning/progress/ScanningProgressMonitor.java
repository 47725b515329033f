package com.lorriria.ns.android.internal.scanning.progress;

import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationPipelineLiveSwitches;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.decoding.DecodingProgressiveListener;

/**
 * Abstraction for monitor and report progress during the time of scanning
 */
public interface ScanningProgressMonitor {

	/**
	 * Update the progress monitor state
	 *
	 * @param operationReport report of a frame decoding process.
	 * @param scanningFeedback report of the last scanning result.
	 */
	void update(NSFrameOperationReport operationReport, NSScanningFeedback scanningFeedback);

	/**
	 * Get the pipeline live switches, if any
	 */
	NSFrameOperationPipelineLiveSwitches getPipeLiveSwitchesIfAny();

	/**
	 * Get the listener for a decoding process.
	 */
	DecodingProgressiveListener getDecodingProgressiveListenerIfAny();
}
