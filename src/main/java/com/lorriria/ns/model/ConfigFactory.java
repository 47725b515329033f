/*
 * Maps a short text name to a new Grayscaler instance, one of seven fixed choices.
 */
package com.lorriria.ns.model;

import com.lorriria.ns.image.filter.grayscaler.BlueGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.GBAverageGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.filter.grayscaler.GreenGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.RGGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.RedGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.RedInkGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.YGrayscaler;

public class ConfigFactory {

	public static Grayscaler grayscalerFromString(String s) {
		// Matching is exact and case-sensitive: "Y" gives a YGrayscaler, while "y" falls through.
		// A null name throws NullPointerException from the switch itself.
		switch(s) {
			case "RedInk": return new RedInkGrayscaler();
			case "Y": return new YGrayscaler();
			case "RG": return new RGGrayscaler();
			case "GB": return new GBAverageGrayscaler();
			case "R": return new RedGrayscaler();
			case "B": return new BlueGrayscaler();
			case "G": return new GreenGrayscaler();
		}

		// Reached for any name not listed above.
		throw new IllegalArgumentException("No grayscaler for : " + s);
	}
}
