/*
 * Reply listing a device's capabilities. The list is created on demand, so the getter never
 * returns null, and adding works even when no list was set or null was set.
 */
package com.lorriria.ns.service.smic.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceCapabilitiesReply {

	private List<DeviceCapabilities> deviceCapabilities;

	public List<DeviceCapabilities> getDeviceCapabilities() {
		ensureNotNullCapabilities();
		return deviceCapabilities;
	}

	public void setDeviceCapabilities(List<DeviceCapabilities> deviceCapabilities) {
		this.deviceCapabilities = deviceCapabilities;
	}

	public void addDeviceCapability(DeviceCapabilities deviceCapabilities) {
		ensureNotNullCapabilities();
		// Adds to the list object passed to the setter, since that list is kept as given.
		this.deviceCapabilities.add(deviceCapabilities);
	}

	private void ensureNotNullCapabilities() {
		if (this.deviceCapabilities == null) {
			this.deviceCapabilities = new ArrayList<>();
		}
	}

}
