package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatusListener;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationIntermediateStatusListener;

/**
 * What the scanner's frame operations report to it.
 */
public interface NSScannerController {

	/**
	 * Receives the final outcome of each frame operation and the feedback given while it runs.
	 */
	interface OperationStatusNotifier extends FrameOperationStatusListener<NSFrameOperationResult>,
			NSFrameOperationIntermediateStatusListener {
	}
}
