/*
 * Countdown fragment base: limits are set with initCountdown, then remaining values are pushed
 * through updateCountdown.
 */
package com.lorriria.ns.android.api.scanning.progress.photo;

import androidx.fragment.app.Fragment;

public abstract class TakePhotoCountdownAbstractFragment extends Fragment {

	public abstract void initCountdown(int maxWaitForPostScanningImage, int showEvery);

	public abstract void updateCountdown(int remaining);
}
