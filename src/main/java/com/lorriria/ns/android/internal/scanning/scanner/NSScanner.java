/*
 * Facade that forwards scanning start, stop, autofocus and result-ignoring calls to a BaseScanner
 * created once in the constructor. Torch status is read from the TorchManager singleton, not from
 * the delegate.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import android.content.Context;

import com.lorriria.ns.android.api.scanning.TorchStatusHandle;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerCameraException;
import com.lorriria.ns.android.internal.scanning.NSScanningFragment;

public class NSScanner {
	private final BaseScanner delegate;

	public NSScanner(Context context, NSScannerConfig configFacade, NSScanningFragment fragment, NSScannerListener listener
	) {
		// This overridable factory runs inside the constructor, so a subclass override executes
		// before that subclass's own fields are initialized.
		delegate = makeNsScannerScanningDelegate(context, configFacade, listener, fragment);
	}

	public static TorchStatusHandle getTorchStatusHandle() {
		return TorchManager.getInstance().getTorchStatusHandle();
	}

	public final void ignoreNextResults() {
		delegate.clearRunningFlag();
	}

	protected BaseScanner makeNsScannerScanningDelegate(
			Context context, NSScannerConfig configFacade, NSScannerListener listener, NSScanningFragment fragment
	) {
		// The default delegate is NSScanner2; subclasses may return another BaseScanner.
		return new NSScanner2(context, configFacade, listener, fragment);
	}

	public void requestAutofocus() {
		delegate.requestAutofocus();
	}

	public final void startScanning() throws NSScannerCameraException {
		delegate.startScanning();
	}

	public final void stopScanning() {
		delegate.stopScanning();
	}
}
