/*
 * Static helpers for 2D vectors and for angles in radians, on integer and floating point points.
 * Dot products of the vectors p0→p1 and q0→q1 feed squared distance and distance, and atan2 of a
 * point difference gives a direction. angleOf is the shared normalizer that most angle methods
 * pass through, which keeps their results in (-PI, PI]. The enum has one constant and holds no
 * state.
 */
package com.lorriria.common.math.geometry2d;

import com.lorriria.common.math.Maths;
import com.lorriria.ns.geometry.FloatPoint;
import com.lorriria.ns.geometry.IntPoint;

public enum Geometry { INSTANCE; public static final double PI = Math.PI;
	public static final double PI_BY_2 = PI * 0.5d;
	public static final double TWO_PI  = PI * 2.0d;

	/**
	 * Dot product of vector p0→p1 with vector q0→q1, accumulated as long; passing the same pair
	 * twice gives the squared length.
	 */
	public static long
		scalarProduct(IntPoint p0, IntPoint p1, IntPoint q0, IntPoint q1) {
			final long px = p1.x - p0.x;
			final long py = p1.y - p0.y;
			final long qx = q1.x - q0.x;
			final long qy = q1.y - q0.y;
			return px * qx + py * qy;
	}

	public static double
		scalarProduct(FloatPoint p0, FloatPoint p1, FloatPoint q0, FloatPoint q1) {
			final double px = p1.x - p0.x;
			final double py = p1.y - p0.y;
			final double qx = q1.x - q0.x;
			final double qy = q1.y - q0.y;
			return px * qx + py * qy;
	}

	public static long
		squaredDistance(IntPoint p0, IntPoint p1) {
			return scalarProduct(p0,p1,p0,p1);
	}

	public static double
		squaredDistance(FloatPoint p0, FloatPoint p1) {
			return scalarProduct(p0,p1,p0,p1);
	}

	public static double
		distance(IntPoint p0, IntPoint p1) {
			return Math.sqrt(scalarProduct(p0,p1,p0,p1));
	}

	public static double
		distance(FloatPoint p0, FloatPoint p1) {
			return Math.sqrt(scalarProduct(p0,p1,p0,p1));
	}

	/**
	 * Direction from p0 toward p1, measured from the positive x axis; e.g. (0,0)→(0,1) gives PI/2.
	 */
	public static double
		angle(IntPoint p0, IntPoint p1) {
			return angleOf(Math.atan2(p1.y - p0.y, p1.x - p0.x));
	}

	public static double
		angle(FloatPoint p0, FloatPoint p1) {
			return angleOf(Math.atan2(p1.y - p0.y, p1.x - p0.x));
	}

	/**
	 * Signed turn from a to b, normalized: a=3.0, b=-3.0 gives 2*PI-6 ≈ 0.283 rather than -6.
	 */
	public static double
		angleDifference(double a, double b) {
			return angleOf(b - a);
	}

	/**
	 * Folds a direction and its opposite onto one value in (-PI/2, PI/2]; e.g. 3*PI/4 becomes
	 * -PI/4, and -PI/2 becomes PI/2.
	 */
	public static double
		unorientedAngleOf(double angle) {
			angle = angleOf(angle);
			if (angle <= -PI_BY_2) angle += PI;
			if (angle >  +PI_BY_2) angle -= PI;
			return angle;
	}

	/**
	 * Shifts angle by whole turns to land near previousAngle. q counts the whole turns in
	 * previousAngle, rounded toward zero, and three candidates one turn apart are compared; e.g.
	 * previousAngle 7.0, angle 0.5: q=1, candidates 0.5, 6.78, 13.07, distances 6.5, 0.22, 6.07,
	 * so Maths.argMin selects 6.78.
	 */
	public static double
		adjustAngle(double angle, double previousAngle) {
			final int q = (previousAngle < 0) ? (int) Math.ceil (previousAngle / TWO_PI)
					                          : (int) Math.floor(previousAngle / TWO_PI);
			final double angleAdjusted[] = new double[3];
			angleAdjusted[1] = q * TWO_PI + angleOf(angle);
			angleAdjusted[0] = angleAdjusted[1] - TWO_PI;
			angleAdjusted[2] = angleAdjusted[1] + TWO_PI;
			final double angleDifference[] = new double[angleAdjusted.length];
			for (int i = 0; i <   angleDifference.length; i++)
			 angleDifference[i] = Math.abs(angleAdjusted[i] - previousAngle);
			return angleAdjusted[Maths.argMin(angleDifference)];
	}

	/**
	 * Needs at least one angle. Each later angle is unwrapped near the first before summing, so
	 * angles on both sides of ±PI average correctly: 3.0 and -3.0 become 3.0 and 2*PI-3, whose
	 * mean is PI, not 0.
	 */
	public static double
		averageAngle(double... angle) {
			final double a0 = angleOf(angle[0]);
			double as = a0;
			for (int i = 1; i < angle.length; as += adjustAngle(angle[i++],a0));
			return angleOf(as / angle.length);
	}

	/**
	 * Normalizes first, so results lie in (-180, 180].
	 */
	public static double
		radianToDegree(double radianAngle) {
			return angleOf(radianAngle) * 180.0d / PI;
	}

	public static double
		degreeToRadian(double degreeAngle) {
			return angleOf(degreeAngle * PI / 180.0d);
	}

	/**
	 * Maps any radian value into (-PI, PI]; Java's % keeps the sign of the dividend, so either
	 * end may need the 2*PI correction.
	 */
	public static double
		angleOf(double radian) {
			final double angle = (radian % TWO_PI);
			return (angle <= -PI) ? angle + TWO_PI : (angle > PI) ? angle - TWO_PI : angle;
	}

	/**
	 * Range is [0, 2*PI) instead of (-PI, PI]; e.g. -PI/2 becomes 3*PI/2.
	 */
	public static double
		positiveAngleOf(double angle) {
			angle %= TWO_PI;
			return (angle < 0) ? angle + TWO_PI : angle;
	}
}
