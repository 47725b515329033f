/*
 * Tries the formats in order V0, V1, V2, V3 and returns the parse of the first whose checkVersion
 * accepts the bytes. If none accepts, it logs a warning and returns null.
 */
package com.lorriria.ns.fingerprint.serializer;

import com.lorriria.ns.fingerprint.Fingerprint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum SerializedFingerprintReader {
	INSTANCE;

	private static final Logger LOGGER = LoggerFactory.getLogger(SerializedFingerprintReader.class.getName());

	/**
	 * A serializer's fromBytes runs only after its own checkVersion has accepted the same array.
	 */
	public Fingerprint fromBytes(byte[] data) {
		if (V0_FingerprintSerializer.INSTANCE.checkVersion(data)) {
			return V0_FingerprintSerializer.INSTANCE.fromBytes(data);
		}
		if (V1_FingerprintSerializer.INSTANCE.checkVersion(data)) {
			return V1_FingerprintSerializer.INSTANCE.fromBytes(data);
		}
		if (V2_FingerprintSerializer.INSTANCE.checkVersion(data)) {
			return V2_FingerprintSerializer.INSTANCE.fromBytes(data);
		}
		if (V3_FingerprintSerializer.INSTANCE.checkVersion(data)) {
			return V3_FingerprintSerializer.INSTANCE.fromBytes(data);
		}

		LOGGER.warn("Unknown FP serialization");
		return null;
	}
}
