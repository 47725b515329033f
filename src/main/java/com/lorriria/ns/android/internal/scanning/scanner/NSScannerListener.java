/*
 * Receives scanner events: decoded or still-scanning results, post-scan processing and decoding
 * requests, unknown codes, core errors, low CPU and scan start.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;

public interface NSScannerListener {
	void onCodeFoundAndStillScanning(NSFrameOperationReport result);

	void onCoreException(String message);

	void onDecoded(NSFrameOperationReport result);

	void onLowCPUCapacityDetected();

	void onProcessingAfterScanning();

	void onRequestDecodingAfterScanning(NSFrameOperationReport result);

	void onScanningStarted();

	void onUnknownCodeFound(String rawcode, String errorMessage);
}
