/*
 * Integer counterpart of FPoint, with the same public fields changed in place and the same text
 * form.
 */
package com.lorriria.gs.gems.codec.image;

import java.io.Serializable;

/**
 * Mutable integer point in pixel coordinates.
 */
public class IPoint implements Serializable {
	public int x;
	public int y;

	public IPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
