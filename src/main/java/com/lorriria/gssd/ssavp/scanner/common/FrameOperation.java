/*
 * Processes one frame along with its capture metadata, returning a typed status.
 */
package com.lorriria.gssd.ssavp.scanner.common;

public interface FrameOperation<FRAME_TYPE, OPERATION_STATUS extends FrameOperationStatus> {
    OPERATION_STATUS treatFrame(FRAME_TYPE frame, FrameCaptureMetadata metadata);
}
