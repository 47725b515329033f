/*
 * Supplies what frame processing needs: FrameOperation instances, the listener for final statuses,
 * and a converter copying a scanner Frame into the operation's frame type.
 */
package com.lorriria.gssd.ssavp.scanner.common;

public interface FrameOperationFactory<FRAME_TYPE, OPERATION_STATUS extends FrameOperationStatus> {
    FrameOperation<FRAME_TYPE, OPERATION_STATUS> createFrameOperation();
    FrameOperationStatusListener<OPERATION_STATUS> getOperationsStatusListener();
    ScannerToOperationFrameConverter<FRAME_TYPE> getScannerFrameConverter();

    interface ScannerToOperationFrameConverter<FRAME_TYPE> {
        FRAME_TYPE copyScannerFrameToOperationFrame(Frame scannerFrame, FrameCaptureMetadata frameMetadata);
    }
}
