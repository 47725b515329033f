package com.lorriria.ns.image.filter.masking;

/**
 * A pixel predicate shared by the masking image wrappers, which substitute a fixed value wherever
 * it answers false.
 */
public interface AbstractMask {

	/**
	 * Checks whether the given position is inside the mask.
	 *
	 * @param x
	 *            a valid horizontal pixels coordinate
	 * @param y
	 *            a valid vertical pixels coordinate
	 * @return true iff (x, y) is inside the mask
	 */
	boolean isInside(int x, int y);
}
