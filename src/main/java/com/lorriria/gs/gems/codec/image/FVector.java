/*
 * Polar vector; % keeps the input's sign, so -7 rad is stored as about -0.717.
 */
package com.lorriria.gs.gems.codec.image;

public class FVector {
	public float angle;
	public float length;

	public FVector(float angleRadian, float length) {
		this.angle = (float) (angleRadian % (2 * Math.PI));
		this.length = length;
	}

	@Override
	public String toString() {
		return "(" + angle + ", " + length + ")";
	}
}
