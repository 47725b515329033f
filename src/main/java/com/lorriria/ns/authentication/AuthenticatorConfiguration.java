/*
 * Declares the settings that authentication reads: a radius, thresholds, a minimum comparison
 * count and score, a fingerprint mixer, and which modules to compare.
 */
package com.lorriria.ns.authentication;

import com.lorriria.ns.fingerprint.mixer.FingerprintMixer;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.source.ModuleCheckerPixelsSource;

public interface AuthenticatorConfiguration {

	/**
	 * Chooses which printed modules take part in comparison: white ones, black ones, or all of
	 * them.
	 */
	public static enum ModulesToCheck {
		WHITE, BLACK, ALL
	}

	public int getRadius();

	public int getMinComparisonsDone();

	public int getRefCopiabilityThreshold();

	public int getRefNoiseThreshold();

	public int getSampleNoiseThreshold();

	public FingerprintMixer getMixer();

	public int getMinScore();

	public ModulesToCheck getModulesToCheck();

	public ModuleCheckerPixelsSource getModuleChecker(BinaryImage binaryImage);
}
