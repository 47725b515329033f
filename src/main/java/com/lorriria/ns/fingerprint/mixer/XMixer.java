/*
 * Mixer that returns only the X byte, in 0 to 255, of the packed value at the given position.
 */
package com.lorriria.ns.fingerprint.mixer;

import com.lorriria.ns.fingerprint.Fingerprint;
import com.lorriria.ns.fingerprint.RealFingerprint;

public class XMixer implements FingerprintMixer {
	@Override
	public int mix(Fingerprint fp, int indexX, int indexY) {
		return RealFingerprint.getX(fp.getXRGBValue(indexX, indexY));
	}
}
