/*
 * Fields are public and changed in place, so every holder of a shared instance sees each change.
 */
package com.lorriria.gs.gems.codec.image;

import java.io.Serializable;

/**
 * Mutable point in pixel coordinates.
 */
public class FPoint implements Serializable {
	public float x;
	public float y;

	public FPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
