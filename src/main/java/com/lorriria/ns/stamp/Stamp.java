/*
 * Describes, as read-only getters, what the program needs to know about one kind of stamp: its
 * name and text, its physical geometry, an optional masked hole, the 2D symbol type and
 * dimensions, and the settings for validation and authentication. Two nested interfaces group the
 * validator settings and the geometry.
 */
package com.lorriria.ns.stamp;

import com.lorriria.ns.authentication.AuthenticatorConfiguration;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.ocr.config.OcrConfigForStamp;
import com.lorriria.ns.validation.ImageValidationConfig;
import com.lorriria.ns.validation.SymbolValidationConfig;

public interface Stamp {
	String getName();

	Geometry getGeometry();

	IntRectangle getMask(); // If there is a hole in the middle of stamps using this configuration, define here the rectangle of this hole.  Else return null.

	ValidatorConfiguration getValidatorConfiguration();

	SymbolType getSymbolType();

	IntDimension getSymbolDimensions();

	AuthenticatorConfiguration getAuthenticatorConfiguration();

	String getText();

	ImageValidationConfig getImageValidationConfig();

	interface ValidatorConfiguration {
		SymbolValidationConfig getSymbolValidation();

		AntiCopyChecker getAntiCopyChecker();

		/**
		 * Reported separately from getAntiCopyChecker, so a stamp configuration may have no
		 * anti-copy checker.
		 */
		boolean hasAntiCopyChecker();

		Grayscaler getSamplingGrayscaler();

		OcrConfigForStamp getOcrConfigForStamp();
	}

	interface Geometry {
		FloatDimension getCodeSizeMillis();
	}
}
