/*
 * Holds the scanner's effective settings: the detectable symbol, the Quark substrate, the device
 * capabilities and which project config handler (standard or raw) is in force, plus the derived
 * anti-DIY, raw, linear demosaic and force-torch flags. The constructor checks readiness, reads
 * its starting state from the live config singleton and derives the flags through
 * applyConfiguration. It then subscribes to live config and capability changes. Each change reruns
 * the derivation and tells the single Listener whether raw mode flipped. applyConfiguration also
 * pushes the selected project's Quark decoding config into the shared QuarkParametersDelegate.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import android.content.Context;

import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesProvider;
import com.lorriria.ns.android.api.scanning.NsScannerLiveConfig;
import com.lorriria.ns.android.api.scanning.QuarkSubstrate;
import com.lorriria.ns.android.api.scanning.TorchMode;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerNotReadyException;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.prerequisites.capabilities.DeviceCapabilitiesWithListener;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandler;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandlerProvider;
import com.lorriria.ns.android.internal.scanning.helpers.SymbologyTools;

import java.util.EnumSet;
import java.util.Objects;

public class NSScannerConfig {
	/**
	 * Overridable hook; when true, force torch is allowed whatever the project config says.
	 */
	protected boolean isTestApp() {
		return InternalCustomization.isTestApp();
	}

	/**
	 * Recomputed on every applyConfiguration. It ends true only when the customization implies it,
	 * the symbol is neither HRC nor QUARK, and the selected project supports anti-DIY for that
	 * symbol.
	 */
	private boolean antiDiyCheck;

	/**
	 * Both callbacks are invoked synchronously from inside the change handlers of this class.
	 */
	public interface Listener {
		void onDetectableSymbolChanged(NSScannerConfig config, boolean needsViewSizeRecalculation);

		void onTorchModeChanged(NSScannerConfig config);
	}

	/**
	 * Fixed at construction; later reconfigurations reuse this value and never re-query the
	 * device.
	 */
	private final boolean deviceRawCapable;

	/**
	 * Only one listener is kept: setListener replaces any previous one, and null silences
	 * notifications.
	 */
	private Listener listener = null;

	private boolean linearDemosaicRawImage;

	private boolean rawMode = false;

	private boolean forceTorchAllowed = false;

	private final NSProjectConfigHandlerProvider projectConfigProvider;

	private DetectableSymbol detectableSymbol;
	protected final NsScannerLiveConfigImpl liveConfig;
	private DeviceCapabilities deviceCapabilities;
	private NSProjectConfigHandler currentConfig;
	private QuarkSubstrate quarkSubstrate;

	/**
	 * Order matters: liveConfig must be set before the two determine* hooks read it, and
	 * deviceCapabilities must be set before applyConfiguration uses them. Throws
	 * NSScannerNotReadyException when the provider is not ready and a RuntimeException when it is
	 * not an NSProjectConfigHandlerProvider. A null capabilities object fails in requireNonNull.
	 */
	public NSScannerConfig(
			Context context, NsPrerequisitesProvider prerequisitesProvider
	) throws NSScannerNotReadyException {

		ensureReadiness(context, prerequisitesProvider);

		if (!(prerequisitesProvider instanceof NSProjectConfigHandlerProvider)) {
			throw new RuntimeException("Expecting prerequisites to be instanceof NSProjectConfigHandlerProvider");
		}

		projectConfigProvider = (NSProjectConfigHandlerProvider) prerequisitesProvider;

		// The cast requires the singleton to be an NsScannerLiveConfigImpl, otherwise a
		// ClassCastException is thrown.
		liveConfig = (NsScannerLiveConfigImpl) NsScannerLiveConfigImpl.getInstance();
		detectableSymbol = determineDetectableSymbol();
		quarkSubstrate = determineQuarkSubstrate();
		deviceCapabilities = Objects.requireNonNull(prerequisitesProvider.getDeviceCapabilities());
		deviceRawCapable = determineIfDeviceRawCapable(context);
		// Provisional standard handler; applyConfiguration on the next line replaces it with the
		// real choice.
		currentConfig = selectProjectConfigHandler(false);

		applyConfiguration(deviceRawCapable, getRawImagePreferenceFromCustomization(), detectableSymbol);

		// Subscriptions are registered only after every field has been initialized, so no callback
		// sees a half-built object.
		listenToLiveConfig();
		listenToDeviceCapabilities();
	}

	/**
	 * Called from the constructor, like the other overridable determine* hooks, so an override
	 * must not rely on subclass fields.
	 */
	protected DetectableSymbol determineDetectableSymbol() {
		return liveConfig.getDetectableSymbol();
	}

	protected boolean determineIfDeviceRawCapable(Context context) {
		return InternalCustomization.isDeviceRawCapable(context);
	}

	protected boolean determineIfSmicCustomizationImplyDiyCheck(DeviceCapabilities capabilities) {
		return InternalCustomization.doesSmicCustomizationImplyDiyCheck(capabilities);
	}

	protected QuarkSubstrate determineQuarkSubstrate() {
		return liveConfig.getEffectiveSubstrate();
	}

	public boolean doesAllowForceTorch() {
		return forceTorchAllowed;
	}

	protected void ensureReadiness(Context context, NsPrerequisitesProvider prerequisitesProvider) throws NSScannerNotReadyException {
		if (!prerequisitesProvider.isReady(context)) {
			throw new NSScannerNotReadyException(
					"Expecting a ready NsPrerequisitesProvider (NSScannerConfig)");
		}
	}

	/**
	 * Derived from the currently selected handler, so the set can change when raw mode switches
	 * between the raw and standard projects.
	 */
	public EnumSet<DetectableSymbol> getAllPossibleDetectableSymbols() {
		return SymbologyTools.INSTANCE.getDetectableSymbols(currentConfig.getNsProject().getAllSymbolTypes());
	}

	public NSProjectConfigHandler getCurrentConfig() {
		return currentConfig;
	}

	public DetectableSymbol getDetectableSymbol() {
		return detectableSymbol;
	}

	public DeviceCapabilities getDeviceCapabilities() {
		return deviceCapabilities;
	}

	public NsScannerLiveConfig getLiveConfig() {
		return liveConfig;
	}

	public QuarkSubstrate getQuarkSubstrate() {
		return quarkSubstrate;
	}

	protected InternalCustomization.RawImagePreference getRawImagePreferenceFromCustomization() {
		return InternalCustomization.getRawImagePreference();
	}

	public ScannerConfig.WB getWhiteBalancePreference() {
		return InternalCustomization.getWhiteBalancePreference();
	}

	public boolean isDoingAntiDiyCheck() {
		return antiDiyCheck;
	}

	public boolean isLinearDemosaicRawImage() {
		return linearDemosaicRawImage;
	}

	public boolean isRawMode() {
		return rawMode;
	}

	/**
	 * True only for QUARK.
	 */
	public boolean requirePreviewFullyOnScreen() {
		return getDetectableSymbol() == DetectableSymbol.QUARK;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * AUTO is always accepted. FORCE_ON or FORCE_OFF is applied only when forceTorchAllowed is
	 * true; otherwise nothing changes and false is returned. For example, FORCE_ON with the flag
	 * false returns false, and the listener is not notified.
	 */
	public boolean setTorchModeIfAllowed(TorchMode torchMode) {
		if (!doesAllowForceTorch() && torchMode != TorchMode.AUTO) {
			return false;
		}

		applyTorchMode(torchMode);

		return true;
	}

	/**
	 * Subscribes only when the capabilities object supports change listeners. Both force callbacks
	 * trigger the same full reconfiguration.
	 */
	private void listenToDeviceCapabilities() {
		if (deviceCapabilities instanceof DeviceCapabilitiesWithListener) {
			((DeviceCapabilitiesWithListener) deviceCapabilities).setForceCapabilityChangeListener(
					new DeviceCapabilitiesWithListener.ForceCapabilityChangeListener() {
						@Override
						public void onForceDiyCheckChanged(DeviceCapabilities capabilities) {
							onCapabilitiesChanged(deviceCapabilities);
						}

						@Override
						public void onForceFingerprintChanged(DeviceCapabilities capabilities) {
							onCapabilitiesChanged(deviceCapabilities);
						}
					});
		}
	}

	private void listenToLiveConfig() {
		((NsScannerLiveConfigImpl) getLiveConfig()).setListener(new NsScannerLiveConfigImpl.LiveConfigListener() {
			@Override
			public void onDetectableSymbolChanged(DetectableSymbol newDetectedSymbolInstance) {

				// Snapshot taken before reconfiguring, so the listener can be told whether raw
				// mode flipped, which is reported as needing a view size recalculation.
				boolean currentRawMode = rawMode;

				// Apply the config
				detectableSymbol = newDetectedSymbolInstance;
				applyConfiguration(deviceRawCapable,
						getRawImagePreferenceFromCustomization(),  detectableSymbol);

				// Notify about the change
				notifyDetectableSymbolChanged(currentRawMode != rawMode);
			}

			@Override
			public void onQuarkSubstrateChanged(QuarkSubstrate newQuarkSubstrate) {
				// A substrate change does not rerun applyConfiguration. It only updates the shared
				// QuarkParametersDelegate so that later ROI and visor computations use the new
				// substrate. The notification passes false because raw mode cannot have changed.
				quarkSubstrate = newQuarkSubstrate;

				QuarkParametersDelegate.INSTANCE.setQuarkSubstrate(newQuarkSubstrate);

				notifyDetectableSymbolChanged(false);
			}
		});
	}

	private void notifyDetectableSymbolChanged(boolean needsViewSizeRecalculation) {
		if (listener != null) {
			listener.onDetectableSymbolChanged(this, needsViewSizeRecalculation);
		}
	}

	/**
	 * Two-pass selection. First, anti-DIY is assumed from the customization and the symbol, and
	 * raw mode and the handler are chosen with it. If that handler's project lacks anti-DIY for
	 * the symbol, anti-DIY is dropped and raw mode is chosen again, which may switch handlers. The
	 * demosaic, force-torch and Quark settings are then read from the final handler only.
	 */
	private void applyConfiguration(boolean deviceRawCapable,
									InternalCustomization.RawImagePreference rawPreference,
									DetectableSymbol symbol) {
		// Determine the anti-diy
		// NOTE: we legitimately consider this every time, as it intrinsically depends both
		//		on the calling application parameters, AND the current symbol
		antiDiyCheck = determineIfSmicCustomizationImplyDiyCheck(deviceCapabilities)
				&& symbol != DetectableSymbol.HRC
				&& symbol != DetectableSymbol.QUARK;

		// Determine RAW mode
		currentConfig = selectProjectConfigHandler(
				rawMode = shouldUseRawImage(antiDiyCheck,
						deviceRawCapable, rawPreference,
						projectConfigProvider.isRawConfigActuallyARawVariant()));

		// drop the anti-diy check if the selected project does not support it for this symbol
		if (!currentConfig.getNsProject().hasAntiDiy(symbol.asSymbolTypesSet()) && antiDiyCheck) {
			// The second shouldUseRawImage call can flip raw mode, for example from raw to
			// standard when the preference is not FORCE_RAW_IF_POSSIBLE.
			antiDiyCheck = false;
			currentConfig = selectProjectConfigHandler(
					rawMode = shouldUseRawImage(false,
							deviceRawCapable, rawPreference,
							projectConfigProvider.isRawConfigActuallyARawVariant()));
		}

		this.linearDemosaicRawImage = currentConfig.getNsProject().getAcquisitionConfig().isDemosaic();

		// Evaluated with the final anti-DIY value, so the project can permit the torch differently
		// when the check is active. A test app is always allowed.
		this.forceTorchAllowed = currentConfig.getNsProject().getAcquisitionConfig().isAllowForceTorch(antiDiyCheck)
				|| isTestApp();
		// restricted force torch mode is used if the antiDiy check is active.
		QuarkParametersDelegate.INSTANCE.setQuarkDecodingConfig(currentConfig.getNsProject().getDecodingConfig().getQuark());
	}

	/**
	 * Decision rules: a device without raw capability never uses raw. With anti-DIY and a
	 * raw-variant config, raw is used unless the preference is NEVER_RAW. In every other case, raw
	 * is used only for FORCE_RAW_IF_POSSIBLE. For example, with anti-DIY, a raw variant and any
	 * preference other than NEVER_RAW, the result is true.
	 */
	private boolean shouldUseRawImage(boolean isDiyCheck,
									  boolean deviceRawCapable,
									  InternalCustomization.RawImagePreference rawPreference,
									  boolean isRawConfigActuallyARawVariant) {
		if (!deviceRawCapable) {
			return false;
		}

		if (isDiyCheck) {
			// we should still use raw for anti-diy, unless the application specifically asks not to
			if (isRawConfigActuallyARawVariant) {
				// if we have a raw variant, we will use it unless the use explicitly asked us not to -> `NEVER_RAW`
				return rawPreference != InternalCustomization.RawImagePreference.NEVER_RAW;
			} else {
				// if we have no raw variant, we will use it only if the user explicitly asked us to -> `FORCE_RAW_IF_POSSIBLE`
				return rawPreference == InternalCustomization.RawImagePreference.FORCE_RAW_IF_POSSIBLE;
			}
		}

		// normal simple ruleset to determine for the general case
		return rawPreference == InternalCustomization.RawImagePreference.FORCE_RAW_IF_POSSIBLE;
	}

	private NSProjectConfigHandler selectProjectConfigHandler(boolean rawMode) {
		if (rawMode)
			return projectConfigProvider.getProjectRawConfigHandler();
		else
			return projectConfigProvider.getProjectStdConfigHandler();
	}

	/**
	 * The force value is stored globally through InternalCustomization, and the listener is
	 * notified after every call, even when the mode is unchanged.
	 */
	private void applyTorchMode(TorchMode mode) {
		switch (mode) {
			case AUTO:
				InternalCustomization.resetForceTorchValue();
				break;
			case FORCE_OFF:
				InternalCustomization.setForceTorchValue(false);
				break;
			case FORCE_ON:
				InternalCustomization.setForceTorchValue(true);
				break;
		}

		notifyTorchModeChanged();
	}

	/**
	 * Stores the new capabilities before applyConfiguration, which reads the field to decide the
	 * anti-DIY check.
	 */
	private void onCapabilitiesChanged(DeviceCapabilities deviceCapabilities) {
		this.deviceCapabilities = deviceCapabilities;

		boolean currentRawMode = rawMode;

		applyConfiguration(deviceRawCapable, getRawImagePreferenceFromCustomization(),  detectableSymbol);

		// Notify about the change
		notifyDetectableSymbolChanged(currentRawMode != rawMode);
	}

	private void notifyTorchModeChanged() {
		if (listener != null) {
			listener.onTorchModeChanged(this);
		}
	}
}
