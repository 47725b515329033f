/*
 * Samples random points in one ring sector around the image centre and gathers their colours into
 * a ColorSet. Radii are fractions of half the shorter image side, and angles arrive in degrees but
 * are stored in radians. Only computeFingerPrint creates colorSet, so it must run before the set
 * is read.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import java.io.Serializable;
import java.util.Random;

public class AreaFingerprint implements Serializable {
	float radiusMin;
	float radiusMax;
	public float angleMin;
	public float angleMax;

	ColorSet colorSet;

	public AreaFingerprint(float radiusMin, float radiusMax, float angleMin, float angleMax) {
		super();
		this.radiusMin = radiusMin;
		this.radiusMax = radiusMax;

		// Degrees become radians for Math.cos and Math.sin, e.g. 90 gives about 1.5708.
		this.angleMin = (float) (Math.PI * angleMin / 180.);
		this.angleMax = (float) (Math.PI * angleMax / 180.);
	}

	void computeFingerPrint(int w, int h, int[] rgbis) {
		colorSet = new ColorSet();

		float R = Math.min(w, h) / 2;
		float cx = w / 2, cy = h / 2;

		int N = rgbis.length / 10;
		Random rnd = new Random(System.currentTimeMillis());

		for (int i = 0; i < N; i++) {
			float r = radiusMin + rnd.nextFloat() * (radiusMax - radiusMin);
			float t = angleMin + rnd.nextFloat() * (angleMax - angleMin);
			int x = (int) (cx + R * r * Math.cos(t));
			// Rows grow downward, so y is subtracted to make angles run counterclockwise on
			// screen.
			int y = (int) (cy - R * r * Math.sin(t));

			int rgbi = rgbis[y * w + x];
			float[] rgb = { (float) ((rgbi >> 16) & 0xFF) / 255f, (float) ((rgbi >> 8) & 0xFF) / 255f,
					(float) (rgbi & 0xFF) / 255f };
			colorSet.add(rgb);
		}

		colorSet.reduce();
	}

	public float distance(AreaFingerprint fp) {
		return 0f;
	}
}
