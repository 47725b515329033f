/*
 * Names the four clockwise quarter-turn orientations; CLOCKWISE_ALL holds all four as a set.
 */
package com.lorriria.gs.gems.codec.image;

import java.util.EnumSet;

public enum Orientation {
	CLOCKWISE_0, CLOCKWISE_90, CLOCKWISE_180, CLOCKWISE_270;

	public static EnumSet<Orientation> CLOCKWISE_ALL = EnumSet.of(Orientation.CLOCKWISE_0, Orientation.CLOCKWISE_90,
			Orientation.CLOCKWISE_180, Orientation.CLOCKWISE_270);
}
