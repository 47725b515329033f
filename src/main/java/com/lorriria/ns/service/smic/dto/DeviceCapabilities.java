/*
 * Capabilities a device can report in a capabilities reply.
 */
package com.lorriria.ns.service.smic.dto;

public enum DeviceCapabilities {
	DECODING, FINGERPRINT, DIY_CHECK
}
