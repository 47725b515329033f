/*
 * Exposes what authentication needs from an item: its printing matrix, code text and a sampled
 * fingerprint.
 */
package com.lorriria.ns.authentication;

import com.lorriria.ns.fingerprint.Fingerprint;
import com.lorriria.ns.image.BinaryImage;

public interface Authenticatable {

	public BinaryImage getPrintingMatrix();

	public String getCodeText();

	public Fingerprint getSampledFingerprint();
}
