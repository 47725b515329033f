/*
 * Base fragment for a scanning screen: it hosts a camera fragment and an overlay fragment, records
 * its own size, and routes feedback and photo countdowns to child fragments. Subclasses supply the
 * prerequisites provider, the live config, the scanner listener and autofocus.
 * initializeScannerConfigWhenPrerequisitesReady must succeed before the view is created, because
 * onViewCreated reads the detectable symbol and otherwise fails with a RuntimeException. onAttach
 * creates the overlay, setCameraView places the camera and overlay in their containers, and
 * onPause removes the camera again.
 */
package com.lorriria.ns.android.internal.scanning;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorriria.ns.android.api.R;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesProvider;
import com.lorriria.ns.android.api.scanning.NsScannerLiveConfig;
import com.lorriria.ns.android.api.scanning.QuarkSubstrate;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerNotReadyException;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerSetPrerequisitesNotCalled;
import com.lorriria.ns.android.api.scanning.progress.ProgressStepsAbstractFragment;
import com.lorriria.ns.android.api.scanning.progress.photo.TakePhotoCountdownAbstractFragment;
import com.lorriria.ns.android.internal.prerequisites.NsPrerequisitesOnlineProvider;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandler;
import com.lorriria.ns.android.internal.scanning.scanner.NSScanner;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerConfig;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerListener;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerView;
import com.lorriria.ns.android.internal.scanning.ui.NSScanningOverlayFragment;
import com.lorriria.ns.android.internal.scanning.ui.QuarkUICustomizationImpl;
import com.lorriria.ns.android.internal.scanning.ui.ViewFinderSizeProvider;
import com.lorriria.ns.geometry.IntDimension;

import java.util.EnumSet;
import java.util.Objects;

public abstract class NSScanningFragment extends Fragment implements NSScannerView {

	private Fragment cameraView;
	private NSScanningOverlayFragment nsScanningOverlayFragment;
	private ProgressStepsAbstractFragment progressStepsFragment;
	private TakePhotoCountdownAbstractFragment takePhotoCountdownFragment;

	/**
	 * Null until initializeScannerConfigWhenPrerequisitesReady succeeds; accessors that need it
	 * call ensureScannerReady and throw NSScannerNotReadyException while it is null.
	 */
	private NSScannerConfig scannerConfig;

	/**
	 * Null until the first layout with a positive width and height; after that it keeps that value
	 * because the layout listener removes itself.
	 */
	private IntDimension size;

	private ViewFinderSizeProvider viewFinderSizeProvider;

	public ProgressStepsAbstractFragment getProgressStepsFragment() {
		return progressStepsFragment;
	}

	protected DetectableSymbol getDetectableSymbol() throws NSScannerNotReadyException {
		ensureScannerReady();
		return scannerConfig.getDetectableSymbol();
	}

	protected EnumSet<DetectableSymbol> getAllPossibleDetectableSymbols() throws NSScannerNotReadyException {
		ensureScannerReady();
		return scannerConfig.getAllPossibleDetectableSymbols();
	}

	protected NSProjectConfigHandler getCurrentConfig() throws NSScannerNotReadyException {
		ensureScannerReady();
		return scannerConfig.getCurrentConfig();
	}

	/**
	 * Returns null when no provider is set, unlike the config accessors, which throw.
	 */
	protected DeviceCapabilities getDeviceCapabilities() {
		return getPrerequisites() != null ? getPrerequisites().getDeviceCapabilities() : null;
	}

	protected QuarkSubstrate getQuarkSubstrate() throws NSScannerNotReadyException {
		ensureScannerReady();
		return scannerConfig.getQuarkSubstrate();
	}

	protected QuarkUICustomizationImpl getQuarkUICustomizationImpl() {
		return QuarkUICustomizationImpl.INSTANCE;
	}

	@NonNull
	protected final NSScannerConfig getScannerConfig() throws NSScannerNotReadyException {
		ensureScannerReady();
		return scannerConfig;
	}

	@Override
	public IntDimension getSize() {
		return size;
	}

	public TakePhotoCountdownAbstractFragment getTakePhotoCountdownFragment() {
		return takePhotoCountdownFragment;
	}

	public void hidePhotoCountdown() {
		if (isAdded() && takePhotoCountdownFragment != null) {
			takePhotoCountdownFragment.requireView().setVisibility(View.GONE);
		}
	}

	public boolean isDoingAntiDiyCheck() throws NSScannerNotReadyException {
		ensureScannerReady();
		return this.scannerConfig.isDoingAntiDiyCheck();
	}

	protected abstract NSScannerListener getScannerListener();

	/**
	 * Returns false, not an exception, while there is no scanner config.
	 */
	@Override
	public boolean isFullyOnScreen() {
		return scannerConfig != null && scannerConfig.requirePreviewFullyOnScreen();
	}

	/**
	 * Replaces any earlier config on success; when the provider is not ready, the old config is
	 * kept and the exception is thrown.
	 */
	protected void initializeScannerConfigWhenPrerequisitesReady(@NonNull Context context,
	                                                             @NonNull NsPrerequisitesProvider nsPrerequisitesProvider)
			throws NSScannerNotReadyException {
		if (nsPrerequisitesProvider.isReady(context)) {
			scannerConfig = new NSScannerConfig(context, nsPrerequisitesProvider);
		} else {
			throw new NSScannerNotReadyException("Expecting a ready NsPrerequisitesProvider");
		}
	}

	/**
	 * Only an online provider is kept up to date; any other provider, or null, is left as is.
	 */
	protected void maintainPrerequisitesUpToDate(FragmentActivity activity) {
		NsPrerequisitesProvider prereq = getPrerequisites();
		if (prereq instanceof NsPrerequisitesOnlineProvider) {
			((NsPrerequisitesOnlineProvider) prereq).silentlyKeepUpToDate(activity);
		}
	}

	/**
	 * Throws an unchecked exception, not NSScannerNotReadyException, when the provider is missing
	 * or not ready.
	 */
	protected NSScanner makeNSScanner(@NonNull Context context) {
		if (isReady(context)) {
			return new NSScanner(context, scannerConfig, this, getScannerListener());
		} else {
			throw new RuntimeException(
					"Initializing scanner whilst NsPrerequisitesProvider not ready. This is certainly a "
							+ "programmer "
							+ "error: NSAbstractFragment.setPrerequisites has to be called first and to be successful, "
							+ "before fragment can be attached");
		}
	}

	/**
	 * Locks the activity to portrait on each attach, and creates the overlay before super.onAttach
	 * so that setCameraView has an overlay to place.
	 */
	@Override
	public synchronized void onAttach(@NonNull Activity activity) {
		// force portrait mode
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ensureOverlay();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_scanning_full_view, container, false);

		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger-down triggers autofocus, but returning true keeps the root
				// receiving the rest of each gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					requestAutofocus();
				}
				return true;
			}
		});

		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Layout can first run with a zero size, so the listener stays until both sides
				// are positive; for example, a 1080x1920 root sets size once and then stops
				// listening.
				if (root.getHeight() > 0 && root.getWidth() > 0) {
					size = new IntDimension(root.getWidth(), root.getHeight());
					root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

			}
		});

		return root;
	}

	/**
	 * With the overlay cleared, the next onAttach builds a new one and passes it the current
	 * viewFinderSizeProvider, if one is set.
	 */
	@Override
	public void onDetach() {
		// force to create a new one next time we attach.
		this.nsScanningOverlayFragment = null;
		super.onDetach();
	}

	@Override
	public void onPause() {
		// The camera fragment is removed on every pause, and nothing here puts it back, so
		// setCameraView has to be called again afterwards.
		removeCameraView();
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		applyQuarkUiCustomizations();
	}

	public synchronized void removeCameraView() {
		if (cameraView != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(cameraView);
			// Allowing state loss lets the removal run even after the host state has been saved;
			// the removal is then not kept if that state is restored.
			transaction.commitAllowingStateLoss();
			cameraView = null;
		}
	}

	public synchronized void setCameraView(@NonNull final Fragment cameraView) {
		// Does nothing when the fragment is not added, leaving cameraView unchanged; otherwise
		// camera and overlay go into their containers in one transaction.
		if (isAdded()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.camera_fragment_container, cameraView);
			transaction.replace(R.id.overlay_fragment_container, nsScanningOverlayFragment);
			// Unlike the removal, a plain commit throws if the host state has already been saved.
			transaction.commit();
			this.cameraView = cameraView;
		}
	}

	/**
	 * Only an overlay created after this call receives the provider, since ensureOverlay applies
	 * it only when it creates the overlay; call it before attaching.
	 */
	public void setViewFinderSizeProvider(ViewFinderSizeProvider viewFinderSizeProvider) {
		this.viewFinderSizeProvider = viewFinderSizeProvider;
	}
	
	/**
	 * The countdown is set up before it is made visible; with no countdown fragment, as for any
	 * symbol other than QUARK, nothing happens.
	 */
	public void showPhotoCountdown(int max, int secondsLeft) {
		if (isAdded() && takePhotoCountdownFragment != null) {
			takePhotoCountdownFragment.initCountdown(max, secondsLeft);
			takePhotoCountdownFragment.requireView().setVisibility(View.VISIBLE);
		}
	}

	public void updatePhotoCountdown(final int secondsLeft) {
		if (isAdded() && takePhotoCountdownFragment != null) {
			takePhotoCountdownFragment.updateCountdown(secondsLeft);
		}
	}

	public void updateUserFeedback(final NSScanningFeedback feedback) {
		if (isAdded() && nsScanningOverlayFragment != null) {
			final DeviceCapabilities deviceCapabilities = getDeviceCapabilities();
			// A missing provider or missing capabilities count as an unknown device.
			final boolean knownDevice = deviceCapabilities != null && deviceCapabilities.isAKnownDevice();
			nsScanningOverlayFragment.updateUserFeedback(feedback, knownDevice);
		}
	}

	public abstract NsPrerequisitesProvider getPrerequisites();

	public abstract NsScannerLiveConfig getLiveConfig() throws NSScannerSetPrerequisitesNotCalled;

	protected abstract void requestAutofocus();

	/**
	 * Runs from onViewCreated, after onAttach has created the overlay; symbols other than QUARK
	 * clear both fragments, which turns the countdown methods into no-ops.
	 */
	private void applyQuarkUiCustomizations() {
		try {
			if (getDetectableSymbol() == DetectableSymbol.QUARK) {
				progressStepsFragment = getQuarkUICustomizationImpl().makeProgressStepsFragment();
				takePhotoCountdownFragment = getQuarkUICustomizationImpl().makeTakePhotoCountdownFragment();
				Objects.requireNonNull(this.nsScanningOverlayFragment).setProgressStepsFragment(
						progressStepsFragment);
				Objects.requireNonNull(this.nsScanningOverlayFragment).setTakePhotoCountdownFragment(
						takePhotoCountdownFragment);
			} else {
				progressStepsFragment = null;
				takePhotoCountdownFragment = null;
			}
		} catch (NSScannerNotReadyException e) {
			// A missing scanner config at view creation is rethrown unchecked, wrapping the
			// NSScannerNotReadyException.
			throw new RuntimeException("Impossible call", e);
		}
	}

	private void ensureOverlay() {
		if (nsScanningOverlayFragment == null) {
			nsScanningOverlayFragment = new NSScanningOverlayFragment();
			if (viewFinderSizeProvider != null) {
				nsScanningOverlayFragment.setViewFinderSizeProvider(viewFinderSizeProvider);
			}
		}
	}

	private void ensureScannerReady() throws NSScannerNotReadyException {
		if (scannerConfig == null) {
			throw new NSScannerNotReadyException("Expecting a ready NsPrerequisitesProvider");
		}
	}

	private boolean isReady(@NonNull Context context) {
		return getPrerequisites() != null && getPrerequisites().isReady(context);
	}
}
