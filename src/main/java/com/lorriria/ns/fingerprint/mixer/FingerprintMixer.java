/*
 * Reduces the fingerprint value at one grid position to a single int.
 */
package com.lorriria.ns.fingerprint.mixer;

import com.lorriria.ns.fingerprint.Fingerprint;

public interface FingerprintMixer {
	public int mix(Fingerprint fp, int indexX, int indexY);
}
