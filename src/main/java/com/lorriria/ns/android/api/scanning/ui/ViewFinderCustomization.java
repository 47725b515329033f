/*
 * Base view finder hook, defining the scanning statuses that are passed to drawing.
 */
package com.lorriria.ns.android.api.scanning.ui;

public interface ViewFinderCustomization {

	enum ScanningStatus {NO_KNOWN_CODE, INVALID_FRAME, ALL_OK}
}
