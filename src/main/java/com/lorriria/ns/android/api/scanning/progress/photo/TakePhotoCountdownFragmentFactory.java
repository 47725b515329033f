/*
 * Creates the countdown fragment, letting callers supply their own subclass.
 */
package com.lorriria.ns.android.api.scanning.progress.photo;

public interface TakePhotoCountdownFragmentFactory {
	TakePhotoCountdownAbstractFragment makeTakePhotoProgressFragment();
}
