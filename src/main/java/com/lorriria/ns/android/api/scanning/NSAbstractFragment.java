/*
 * Base fragment that subclasses extend to receive scanning outcomes through abstract hooks.
 * setPrerequisites accepts only a ready NsPrerequisitesProvider and passes it on for scanner
 * configuration. onAttach builds the NSScanner, onStart starts it unless scanning was paused, and
 * onStop stops it and refreshes the prerequisites. The listener from getScannerListener turns
 * scanner events into the hooks, and for final outcomes it makes the scanner ignore further
 * results, starts any asynchronous image upload, and records the report before calling the hook.
 */
package com.lorriria.ns.android.api.scanning;

import android.app.Activity;
import android.content.Context;

import com.lorriria.android.tools.communication.image.ImageUploader;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerCameraException;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerNotReadyException;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerSetPrerequisitesNotCalled;
import com.lorriria.ns.android.internal.scanning.NSScanningFragment;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.android.internal.scanning.scanner.NSScanner;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerListener;
import com.lorriria.ns.service.files.PATHS;

import java.util.EnumSet;

public abstract class NSAbstractFragment extends NSScanningFragment {

	/**
	 * Null until setPrerequisites gets a ready provider; a rejected provider leaves the earlier
	 * value unchanged.
	 */
	private NsPrerequisitesProvider prerequisites = null;
	/**
	 * Built in onAttach; each use of this field checks for null, so calls made before attachment
	 * do nothing.
	 */
	private NSScanner nsScanner = null;
	
	/**
	 * Set by final decode events; cleared on scanner start, on scanning-started and on unknown
	 * codes.
	 */
	private NSScanningReport latestDecodedScanningReport = null;
	
	/**
	 * When false, requestAutofocus does nothing; subclasses switch it with
	 * setRequestAutofocusEnabled.
	 */
	private boolean requestAutofocusEnabled = true;

	/**
	 * Set by pauseScanning and cleared by resumeScanning so that onStart does not restart a
	 * scanner the app paused.
	 */
	private boolean isPaused = false;

	protected abstract void onUnknownCodeFound(String detectedCodeText);

	/**
	 * @param nsScanningReport contains all data that could have been retrieved from the scanning of the code
	 */
	protected abstract void onDecoded(NSScanningReport nsScanningReport);

	/**
	 * @param report might return {@code true} in {@link NSScanningReport#isAsynchronouslySendingAnalysisImage()}, in which case
	 * the analysis image upload has already been started
	 */
	protected abstract void onRequestDecodingAfterScanning(NSScanningReport report);

	protected abstract void onProcessingAfterScanning();

	protected abstract void onCodeFoundAndStillScanning(NSScanningReport nsScanningReport);

	protected abstract void onScanningStarted();

	protected abstract void onScannerCameraException(NSScannerCameraException e);

	protected abstract void onCPUCapacityDetectedTooLow();

	/**
	 * The default form drops cloudResponse and calls the one-argument hook; subclasses can
	 * override it to use the response.
	 */
	protected void onUnknownCodeFound(String detectedCodeText, String cloudResponse) {
		onUnknownCodeFound(detectedCodeText);
	}

	/**
	 * Transfers the configuration stored in a ready <code>nsPrerequisitesProvider</code> to this Fragment, accessible via its methods.
	 *
	 * @throws NSScannerNotReadyException - if the state of <code>nsPrerequisitesProvider</code> does not allow to initialize this NSAbstractFragment. You are advised to log the error.
	 */
	public void setPrerequisites(Context ctxt, NsPrerequisitesProvider nsPrerequisitesProvider) throws NSScannerNotReadyException {
		if (nsPrerequisitesProvider.isReady(ctxt)) {
			this.prerequisites = nsPrerequisitesProvider;
			initializeScannerConfigWhenPrerequisitesReady(ctxt, nsPrerequisitesProvider);
		} else {
			// For an unready provider, compliance is tested in order: a compliant config means
			// only readiness is lacking, a compliant standard config blames the raw one, a
			// compliant raw config blames the non-raw one, and otherwise both are blamed.
			if (nsPrerequisitesProvider.configIsNsCoreCompliant()) {
				throw new NSScannerNotReadyException("Expecting a ready NsPrerequisitesProvider");
			} else if (nsPrerequisitesProvider.stdConfigIsNsCoreCompliant()) {
				throw new NSScannerNotReadyException("The raw config you are using is not compliant with this SDK, ask for a config update");
			} else if (nsPrerequisitesProvider.rawConfigIsNsCoreCompliant()) {
				throw new NSScannerNotReadyException("The non-raw config you are using is not compliant with this SDK, ask for a config update");
			} else {
				throw new NSScannerNotReadyException("Both configs are non-compliant with this SDK, ask for a config update");
			}
		}
	}

	private void startScanner() {
		if (nsScanner != null) {
			try {
				// Clearing first keeps a report from an earlier run out of
				// getLatestDecodedScanningReport; a camera failure goes to
				// onScannerCameraException instead of propagating.
				latestDecodedScanningReport = null;
				nsScanner.startScanning();
			} catch (NSScannerCameraException e) {
				onScannerCameraException(e);
			}
		}
	}

	private void stopScanner() {
		if (nsScanner != null) {
			nsScanner.stopScanning();
			// Each stop refreshes the prerequisites using the hosting activity.
			maintainPrerequisitesUpToDate(getActivity());
		}
	}

	public boolean doesAllowForceTorch() throws NSScannerNotReadyException {
		return getScannerConfig().doesAllowForceTorch();
	}

	@Override
	public DetectableSymbol getDetectableSymbol() throws NSScannerNotReadyException {
		return super.getDetectableSymbol();
	}

	public NSScanningReport getLatestDecodedScanningReport() {
		return latestDecodedScanningReport;
	}

	@Override
	public NsScannerLiveConfig getLiveConfig() throws NSScannerSetPrerequisitesNotCalled {
		try {
			// An unavailable scanner config is rethrown as NSScannerSetPrerequisitesNotCalled, the
			// exception this method declares.
			return super.getScannerConfig().getLiveConfig();
		} catch (NSScannerNotReadyException e) {
			throw new NSScannerSetPrerequisitesNotCalled("setPrerequisites was not called before, or the prerequisites was not in ready state");
		}
	}

	@Override
	public final NsPrerequisitesProvider getPrerequisites() {
		return prerequisites;
	}

	public EnumSet<DetectableSymbol> getProjectDetectableSymbols() throws NSScannerNotReadyException {
		return super.getAllPossibleDetectableSymbols();
	}

	@Override
	public QuarkSubstrate getQuarkSubstrate() throws NSScannerNotReadyException {
		return super.getQuarkSubstrate();
	}

	public final QuarkUICustomization getQuarkUICustomization() {
		return super.getQuarkUICustomizationImpl();
	}

	@Override
	protected final NSScannerListener getScannerListener() {
		// Returns a new listener on each call; its callbacks update this fragment's fields and
		// then call the matching hook.
		return new NSScannerListener() {
			@Override
			public void onDecoded(NSFrameOperationReport report) {
				if (nsScanner != null) {
					// A final outcome tells the scanner to ignore its next results, and the upload
					// runs before the hook so the report already holds its uploaded image name.
					nsScanner.ignoreNextResults();
				}

				manageImageUploading(report);

				latestDecodedScanningReport = report;
				NSAbstractFragment.this.onDecoded(report);
			}

			@Override
			public void onRequestDecodingAfterScanning(NSFrameOperationReport report) {
				if (nsScanner != null) {
					nsScanner.ignoreNextResults();
				}

				// Same order as onDecoded: ignore further results, start any upload, record the
				// report, then call the hook.
				manageImageUploading(report);

				latestDecodedScanningReport = report;
				NSAbstractFragment.this.onRequestDecodingAfterScanning(report);
			}

			@Override
			public void onCodeFoundAndStillScanning(NSFrameOperationReport report) {
				// Interim detections only reach the hook; the stored report and the scanner are
				// left as they are.
				NSAbstractFragment.this.onCodeFoundAndStillScanning(report);
			}

			@Override
			public void onScanningStarted() {
				latestDecodedScanningReport = null;
				NSAbstractFragment.this.onScanningStarted();
			}

			@Override
			public void onProcessingAfterScanning() {
				NSAbstractFragment.this.onProcessingAfterScanning();
			}

			@Override
			public void onUnknownCodeFound(String detectedCodeText, String cloudResponse) {
				if (nsScanner != null) {
					nsScanner.ignoreNextResults();
				}
				// After an unknown code, getLatestDecodedScanningReport returns null.
				latestDecodedScanningReport = null;
				NSAbstractFragment.this.onUnknownCodeFound(detectedCodeText, cloudResponse);
			}

			@Override
			public void onCoreException(String exceptionMessage) {
				// Core errors reuse the camera exception hook, wrapped with the same message.
				onScannerCameraException(new NSScannerCameraException(exceptionMessage));
			}

			@Override
			public void onLowCPUCapacityDetected() {
				onCPUCapacityDetectedTooLow();
			}
		};
	}

	public TorchStatusHandle getTorchStatusHandle() {
		return NSScanner.getTorchStatusHandle();
	}

	@Override
	public void onAttach(Activity activity) {
		nsScanner = makeNSScanner(activity);
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Skipped while paused, so restarting the fragment keeps a paused scanner stopped until
		// resumeScanning.
		if (!isPaused) {
			startScanner();
		}
	}

	@Override
	public void onStop() {
		stopScanner();
		super.onStop();
	}

	public void pauseScanning() {
		stopScanner();
		isPaused = true;
	}

	@Override
	protected void requestAutofocus() {
		if (nsScanner != null && requestAutofocusEnabled) {
			nsScanner.requestAutofocus();
		}
	}

	public void resumeScanning() {
		startScanner();
		// There is no lifecycle check: the scanner starts at once, and clearing the flag lets
		// later onStart calls start it again.
		isPaused = false;
	}

	protected void setRequestAutofocusEnabled(boolean requestAutofocusEnabled) {
		this.requestAutofocusEnabled = requestAutofocusEnabled;
	}

	public boolean setTorchModeIfAllowed(TorchMode torchMode) throws NSScannerNotReadyException {
		return getScannerConfig().setTorchModeIfAllowed(torchMode);
	}

	private void manageImageUploading(NSFrameOperationReport report) {
		// Uploads only when the report asks for asynchronous sending and carries image bytes. The
		// name is a unique file name with the report's suffix appended, and the same name is
		// written back to the report. Otherwise no name is set here.
		if (report.isAsynchronouslySendingAnalysisImage()) {
			byte[] analysisImageData = report.getAnalysisImageData();
			if (analysisImageData != null) {
				String imageNameSuffix = report.getAnalysisImageNameSuffixWithExtension();
				String uploadedImageName = PATHS.makeUniqueFileName() + imageNameSuffix;
				ImageUploader.INSTANCE.uploadImageAsynchronously(analysisImageData, uploadedImageName);
				report.setAsyncUploadedImageName(uploadedImageName);
			}
		}
	}
}
