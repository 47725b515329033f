/*
 * A union of masks: a point is inside as soon as one mask, tried in order, contains it; with no
 * masks given, no point is inside.
 */
package com.lorriria.ns.image.filter.masking;

public class OrMask implements AbstractMask {

	private final AbstractMask[] masks;

	public OrMask(AbstractMask... masks) {
		super();
		this.masks = masks;
	}

	@Override
	public boolean isInside(int x, int y) {
		for (AbstractMask mask : masks) {
			if (mask.isInside(x, y)) {
				return true;
			}
		}
		return false;
	}

}
