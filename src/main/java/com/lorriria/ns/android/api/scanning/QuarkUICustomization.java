/*
 * Lets callers adjust the Quark scanning UI: progress steps, the non-progression timeout, the
 * viewfinder, and the fragment factories for progress steps and the photo countdown.
 */
package com.lorriria.ns.android.api.scanning;

import com.lorriria.ns.android.api.scanning.progress.ProgressStep;
import com.lorriria.ns.android.api.scanning.progress.ProgressStepsFragmentFactory;
import com.lorriria.ns.android.api.scanning.progress.photo.TakePhotoCountdownFragmentFactory;
import com.lorriria.ns.android.api.scanning.ui.QuarkViewFinderCustomization;

public interface QuarkUICustomization {

	ProgressStep[] getQuarkDecodingProgressSteps();
	
	void setQuarkNonProgressionTimeoutInSeconds(int NO_TIMEOUT);
	
	void resetQuarkTimeoutInSecondsToSendImageToServer();
	
	void setQuarkViewFinderCustomization(QuarkViewFinderCustomization customization);
	
	void setQuarkProgressStepsFragmentFactory(ProgressStepsFragmentFactory factory);
	
	void setTakePhotoCountdownFragmentFactory(TakePhotoCountdownFragmentFactory factory);
	
	/**
	 * Integer.MAX_VALUE seconds is about 68 years, so a timeout set to it is never reached in
	 * practice.
	 */
	final static int NO_TIMEOUT = Integer.MAX_VALUE;
	
}
