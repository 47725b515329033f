/*
 * Receives per-frame validity reports and per-scan outcomes, and exposes counters for the current
 * session's scans, genuine scans and the two kinds of fake scans.
 */
package com.lorriria.ns.android.internal.scanning.analysis;

import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;

public interface ScanLogger {
	void onInvalidImage(NSFrameOperationReport report);
	void onValidImage(NSFrameOperationReport report);

	void setSaveSomeInvalidImages(int numImages);
	void setSaveSomeInvalidImages(final int numImages, long validityMs);

	void onDecodedOnlyScan();

	void onGenuineScan();
	void onFakeScan(boolean nonEncodedByDIY, Boolean isFalsePositive);


	int getSessionScansCount();
	int getSessionGenuineScansCount();
	int getSessionFakeDiyCount();
	int getSessionFakeFpCount();

}
