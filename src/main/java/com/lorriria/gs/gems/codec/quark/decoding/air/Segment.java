/*
 * Straight segment between two points that stores a unit direction. getPoint and perpendicular
 * therefore measure along and across it in pixel units, and distance is taken from the start
 * point.
 */
package com.lorriria.gs.gems.codec.quark.decoding.air;

import com.lorriria.gs.gems.codec.image.FPoint;

public class Segment {

	float	dx, dy;
	public float	length;
	public FPoint	start, stop;

	public Segment(FPoint start, FPoint stop) {
		this.start = start;
		this.stop = stop;
		dx = stop.x - start.x;
		dy = stop.y - start.y;
		length = (float) Math.hypot(dx, dy);
		// A zero-length segment gives 0/0 here, leaving NaN directions.
		dx /= length;
		dy /= length;
	}

	public FPoint getPoint(float x) {
		return new FPoint(start.x + x * dx, start.y + x * dy);
	}

	public FPoint perpendicular(float x, float y) {
		FPoint p = getPoint(x);
		return new FPoint(p.x - y * dy, p.y + y * dx);
	}

	public float distance(float x, float y) {
		return (float) Math.hypot(start.x - x, start.y - y);
	}

	float distance(FPoint p) {
		return distance(p.x, p.y);
	}

	public float getAngleDegrees() {
		return (float) (Math.atan2(-dy, dx) * 180d / Math.PI);
	}
}
