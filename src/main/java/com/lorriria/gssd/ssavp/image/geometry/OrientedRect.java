package com.lorriria.gssd.ssavp.image.geometry;

/**
 * A rectangle of an image in pixels: its top-left corner and its size.
 */
public class OrientedRect {
	public int left;
	public int top;
	public int width;
	public int height;

	/**
	 * Nothing is checked; zero or negative sizes are stored as given.
	 */
	public OrientedRect(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
