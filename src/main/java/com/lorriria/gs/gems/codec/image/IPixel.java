package com.lorriria.gs.gems.codec.image;

/**
 * A pixel position with a value.
 */
public class IPixel {
	/**
	 * Compared by reference, since there is no equals or hashCode, and not Serializable.
	 */
	public int x;
	public int y;
	public int v;

	public IPixel(int x, int y, int v) {
		this.x = x;
		this.y = y;
		this.v = v;
	}
}
