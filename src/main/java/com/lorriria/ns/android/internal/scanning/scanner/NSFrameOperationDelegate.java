/*
 * Callback contract that processes one captured RGB frame together with its capture metadata and
 * returns a report of the operation.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.image.RGBImage;

public interface NSFrameOperationDelegate {
	NSFrameOperationReport treatFrame(RGBImage frame, FrameCaptureMetadata frameCaptureMetadata);
}
