/*
 * A mask whose inside test is the rectangle's own isInside check on the same coordinates.
 */
package com.lorriria.ns.image.filter.masking;

import com.lorriria.ns.geometry.IntRectangle;

public class RectangleMask implements AbstractMask {

	private final IntRectangle rectangle;

	public RectangleMask(IntRectangle rectangle) {
		super();
		this.rectangle = rectangle;
	}

	@Override
	public boolean isInside(int x, int y) {
		return rectangle.isInside(x, y);
	}

}
