/*
 * Callback through which a frame operation reports intermediate scanning feedback.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;

public interface NSFrameOperationIntermediateStatusListener {
	void notifyOperationIntermediateStatus(NSScanningFeedback feedback);
}
