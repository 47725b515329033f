/*
 * Reply format versions a capabilities query can request.
 */
package com.lorriria.ns.service.smic.dto;

public enum DeviceCapabilitiesReplyVersion {
	V1, V2
}
