/*
 * Second capabilities reply format, which also says whether the device is known; the flag stays
 * false unless set.
 */
package com.lorriria.ns.service.smic.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceCapabilitiesReplyV2 extends DeviceCapabilitiesReply {

	private boolean knownDevice = false;

	public boolean isKnownDevice() {
		return knownDevice;
	}

	public void setKnownDevice(boolean knownDevice) {
		this.knownDevice = knownDevice;
	}
}
