/*
 * Extends the public capabilities with a listener for force flag changes, so a replacement
 * snapshot can take over the previous listener.
 */
package com.lorriria.ns.android.internal.prerequisites.capabilities;

import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;

public interface DeviceCapabilitiesWithListener extends DeviceCapabilities {
	ForceCapabilityChangeListener getForceCapabilityChangeListener();

	void setForceCapabilityChangeListener(ForceCapabilityChangeListener listener);

	interface ForceCapabilityChangeListener {
		void onForceDiyCheckChanged(DeviceCapabilities source);

		void onForceFingerprintChanged(DeviceCapabilities source);
	}
}
