/*
 * Integer rectangle built from an origin point and a size; the last X and Y are inclusive.
 */
package com.lorriria.gs.gems.codec.image;

import java.io.Serializable;

public class IRect implements Serializable {
	IPoint origin;
	IDimension size;

	public IRect(IPoint origin, IDimension size) {
		this.origin = origin;
		this.size = size;
	}

	public IRect(int x, int y, int width, int height) {
		this(new IPoint(x, y), new IDimension(width, height));
	}

	public int getWidth() {
		return size.width;
	}

	public int getHeight() {
		return size.height;
	}

	public int getFirstX() {
		return origin.x;
	}

	public int getLastX() {
		// x 10 and width 5 give a last X of 14.
		return origin.x + size.width - 1;
	}

	public int getLastY() {
		return origin.y + size.height - 1;
	}

	public int getFirstY() {
		return origin.y;
	}

	@Override
	public String toString() {
		return "(" + getFirstX() + "," + getFirstY() + ")" + "  " + getWidth() + "x" + getHeight();
	}

}
