/*
 * Immutable result of a scan step, holding a qualification, a diagnostics string, an optional map
 * of decoding diagnostics, and a flag telling whether it was produced after scanning. Constructors
 * that take no map store a shared null sentinel, and hasDecodingDiagnostics compares the stored
 * map against that sentinel by reference.
 */
package com.lorriria.ns.android.internal.scanning;

import java.util.Map;

public class NSScanningFeedback {

	/**
	 * All the NO_CODE_FOUND values are listed before the values for a located code.
	 */
	public enum NSScanningQualification {
			NO_CODE_FOUND,
			NO_CODE_FOUND_LOW_DYNAMIC,
			NO_CODE_FOUND_UNDEREXPOSED,
			NO_CODE_FOUND_OVEREXPOSED,
			NO_CODE_FOUND_TOO_BLURRY,
			NO_CODE_FOUND_IMAGE_NOT_READY,
			NO_CODE_FOUND_WITH_EXCEPTION,
			CODE_FOUND_BUT_UNKNOWN,
			CODE_FOUND_LOW_DYNAMIC,
			CODE_FOUND_UNDEREXPOSED,
			CODE_FOUND_OVEREXPOSED,
			CODE_FOUND_MODULES_TOO_FLASHY,
			CODE_FOUND_TOO_BLURRY,
			CODE_FOUND_TOO_FAR,
			CODE_FOUND_TOO_CLOSE,
			CODE_FOUND_C_TORCH_ON_CODE,
			CODE_FOUND_E_TORCH_ON_CODE,
			CODE_FOUND_C_TOO_SHARP,
			CODE_FOUND_C_NOT_SHARP_ENOUGH,
			CODE_FOUND_E_NOT_SHARP_ENOUGH,
			CODE_FOUND_NOT_FLAT,
			CODE_FOUND_MISSING_MANDATORY_DIY_AREA,
			CODE_FOUND_MISSING_MANDATORY_HRC_AREA,
			CODE_FOUND_AND_NEED_MORE_IMAGES,
			CODE_FOUND_PROCESSING_MULTI_IMAGES,
			CODE_FOUND_ONLY_DECODED,
			HRC_FOUND_ONLY_DECODED,
			CODE_FOUND_ALL_OK,
			CODE_FOUND_BUT_EXCEPTION,
			CODE_FOUND_HRC_NOT_READ,
			CODE_FOUND_HRC_INTERNAL_ERROR,
			CODE_FOUND_UNKNOWN_FAILURE
	}

	/**
	 * The sentinel is null, so hasDecodingDiagnostics is true for any non-null map, including an
	 * empty one.
	 */
	private static final Map<String, String> noDecodingDiagnostics = null;

	private final NSScanningQualification qualification;
	private final String diagnostics;
	private final Map<String, String> decodingDiagnostics;
	private final boolean afterScanning;

	/**
	 * Diagnostics become an empty string rather than null, and no decoding map is stored.
	 */
	public NSScanningFeedback(NSScanningQualification qualification, boolean afterScanning) {
		this(qualification, "", noDecodingDiagnostics, afterScanning);
	}

	/**
	 * The map is stored as given, without a copy; passing null here gives the same result as the
	 * constructors without a map.
	 */
	public NSScanningFeedback(final NSScanningQualification qualification,
	                          final String diagnostics,
	                          final Map<String, String> decodingDiagnostics,
	                          final boolean afterScanning) {
		this.qualification = qualification;
		this.diagnostics = diagnostics;
		this.decodingDiagnostics = decodingDiagnostics;
		this.afterScanning = afterScanning;
	}

	public NSScanningFeedback(final NSScanningQualification qualification,
	                          final String diagnostics,
	                          final boolean afterScanning) {
		this(qualification, diagnostics, noDecodingDiagnostics, afterScanning);
	}

	public Map<String, String> getDecodingDiagnostics() {
		return decodingDiagnostics;
	}

	public String getDiagnostics() {
		return diagnostics;
	}

	public NSScanningQualification getQualification() {
		return qualification;
	}

	public boolean hasDecodingDiagnostics() {
		return decodingDiagnostics != noDecodingDiagnostics;
	}

	public boolean isAfterScanning() {
		return afterScanning;
	}
}
