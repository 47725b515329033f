/*
 * Creates the fragment that shows progress steps, letting callers plug in their own subclass.
 */
package com.lorriria.ns.android.api.scanning.progress;

public interface ProgressStepsFragmentFactory {
	ProgressStepsAbstractFragment makeProgressStepsFragment();
}
