/*
 * Width and height are public and unchecked, so zero or negative sizes can occur; toString gives
 * e.g. 640x480.
 */
package com.lorriria.gs.gems.codec.image;

import java.io.Serializable;

/**
 * Mutable integer size in pixels.
 */
public class IDimension implements Serializable {
	public int width;
	public int height;

	public IDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
