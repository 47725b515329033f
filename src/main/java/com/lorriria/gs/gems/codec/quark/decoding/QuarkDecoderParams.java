/*
 * Holds the mutable settings a Quark decoder reads. Setters store values as given, and any field
 * not set keeps the defaults below.
 */
package com.lorriria.gs.gems.codec.quark.decoding;

import com.lorriria.gs.gems.codec.image.ColorChannel;

import java.io.File;

public class QuarkDecoderParams {

	private File cacheDirectory;
	/**
	 * By default, atoms are looked for from 3 to 20 pixels in size.
	 */
	private float minRaster = 3;
	/**
	 * The angle settings default to 0.
	 */
	private int minAngle, maxAngle, alignedSymbolMaxAngle;
	/**
	 * The default of 0 means harvestAtoms' first-pair test never skips a position, since no
	 * absolute difference is below 0.
	 */
	private int minDetectionLevel;
	private boolean negative;
	private boolean xtryHardMode = false;
	private boolean symbolIsAlignedWithRoi = false;
	private float maxRaster = 20;
	/**
	 * QuarkDecoder.decode selects this channel on the source before each decoding.
	 */
	private ColorChannel decodingChannel = ColorChannel.RED;

	/**
	 * Sets the minimum size in pixels of an atom of the quark code.
	 *
	 * @param minRaster
	 */
	public void setMinRaster(float minRaster) {
		this.minRaster = minRaster;
	}

	public float getMinRaster() {
		return minRaster;
	}

	/**
	 * Sets the maximum size in pixels of an atom of the quark code.
	 *
	 * @param maxRaster
	 */
	public void setMaxRaster(float maxRaster) {
		this.maxRaster = maxRaster;
	}

	public float getMaxRaster() {
		return maxRaster;
	}

	public void setDecodingChannel(ColorChannel decodingChannel) {
		this.decodingChannel = decodingChannel;
	}

	/**
	 * Package-private, and read by QuarkDecoder.decode in the same package.
	 */
	ColorChannel getDecodingChannel() {
		return decodingChannel;
	}

	public void setCacheDirectory(File dir) {
		this.cacheDirectory = dir;
	}

	public File getCacheDirectory() {
		return this.cacheDirectory;
	}

	public void setMinAngle(int value) {
		minAngle = value;
	}

	public int getMinAngle() {
		return minAngle;
	}

	public void setMaxAngle(int value) {
		maxAngle = value;
	}

	public int getMaxAngle() {
		return maxAngle;
	}

	public void setAlignedSymbolMaxAngle(int value) {
		this.alignedSymbolMaxAngle = value;
	}

	public int getAlignedSymbolMaxAngle() {
		return alignedSymbolMaxAngle;
	}

	public int getMinDetectionLevel() {
		return minDetectionLevel;
	}

	public void setMinDetectionLevel(int minDetectionLevel) {
		this.minDetectionLevel = minDetectionLevel;
	}

	public boolean isNegative() {
		return negative;
	}

	public void setNegative(boolean negative) {
		this.negative = negative;
	}

	/**
	 * The try-hard flag defaults to false.
	 */
	@Deprecated
	public boolean isTryHardMode() {
		return xtryHardMode;
	}

	@Deprecated
	public void setTryHardMode(boolean tryHardMode) {
		this.xtryHardMode = tryHardMode;
	}

	/**
	 * set to true if the symbol cannot be rotated
	 *
	 */

	public void setSymbolIsAlignedWithRoi(boolean symbolIsAlligendWithRoi) {
		this.symbolIsAlignedWithRoi = symbolIsAlligendWithRoi;
	}

	public boolean getSymbolIsAlignedWithRoi() {
		return symbolIsAlignedWithRoi;
	}

}
