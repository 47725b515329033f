/*
 * Holds the current device capabilities, null until set; subclasses override setCapabilities to
 * react when they are replaced.
 */
package com.lorriria.ns.android.internal.prerequisites.capabilities;

import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;

public abstract class DeviceCapabilitiesProvider {
	private DeviceCapabilities capabilities = null;


	public DeviceCapabilities getCapabilities() {
		return capabilities;
	}

	/**
	 * Can be used to replace the current capabilities
	 */
	protected void setCapabilities(DeviceCapabilities capabilities) {
		this.capabilities = capabilities;
	}

}
