/*
 * Immutable value returned for each treated camera frame. It carries the decoding report, the
 * scanning feedback taken from that report and the frame size in landscape orientation, so whoever
 * receives the finished operation can read all three through the package-private getters.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.geometry.IntDimension;

class NSFrameOperationResult implements FrameOperationStatus {
	private final NSFrameOperationReport report;
	private final NSScanningFeedback feedback;
	private final IntDimension viewFinderSize;

	NSFrameOperationResult(NSFrameOperationReport report, NSScanningFeedback feedback, IntDimension viewFinderSize) {
		this.report = report;
		this.feedback = feedback;
		this.viewFinderSize = viewFinderSize;
	}

	NSFrameOperationReport getReport(){
		return report;
	}

	IntDimension getViewFinderSize(){
		return viewFinderSize;
	}

	NSScanningFeedback getFeedback(){
		return feedback;
	}
}
