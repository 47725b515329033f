/*
 * A progress stage with a string label and a test for forward movement.
 */
package com.lorriria.ns.android.api.scanning.progress;

import androidx.annotation.StringRes;

public interface ProgressStep {
	@StringRes
	int getDisplayNameResourceId();

	boolean isProgress(ProgressStep newStep);
}
