/*
 * Callback receiving the final status of a frame operation.
 */
package com.lorriria.gssd.ssavp.scanner.common;

public interface FrameOperationStatusListener<STATUS extends FrameOperationStatus> {
    void notifyOperationFinalStatus(STATUS status);
}
