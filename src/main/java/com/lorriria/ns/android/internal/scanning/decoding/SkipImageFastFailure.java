/*
 * Two CheckFailure values, one for auto-exposure and one for auto-focus not being ready.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

import com.lorriria.ns.stamp.CheckFailure;

public enum SkipImageFastFailure implements CheckFailure {

	AUTO_EXPOSURE_NOT_READY,
	AUTO_FOCUS_NOT_READY;
}
