/*
 * Keys used in a device capabilities query: device name and reply version.
 */
package com.lorriria.ns.service.smic.dto;

public enum DeviceCapabilitiesQueryKeys {
	DEVICE_NAME, REPLY_VERSION
}
