package com.lorriria.ns.fingerprint.serializer;

import com.lorriria.ns.fingerprint.Fingerprint;

/**
 * One on-disk format of a fingerprint; checkVersion must be cheap and should run before fromBytes.
 */
public interface FingerprintSerializer {
	/**
	 * Check if this serializer potentially supports the input
	 *
	 * @return <code>true</code> if this serializer supports the input, <code>false</code> otherwise
	 */
	public boolean checkVersion(byte[] data);

	/**
	 * Deserializes the input as fingerprint representation
	 *
	 * @return the fingerprint or <code>null</code>
	 */
	public Fingerprint fromBytes(byte[] data);

	/**
	 * Serializes the input fingerprint
	 *
	 * @return the serialized data
	 */
	public byte[] toBytes(Fingerprint fp);
}
