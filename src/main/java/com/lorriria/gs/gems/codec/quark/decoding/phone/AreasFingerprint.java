/*
 * Fingerprints an image as three concentric full-circle rings around its centre, each a fifth of
 * half the shorter side wide, reaching out to 0.6 of it. Comparison sums the per-ring distances
 * and negates them, so a higher score means closer.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Vector;

public class AreasFingerprint extends SkuFingerprint {
	public Vector<AreaFingerprint> areas;

	void createAreas() {
		areas = new Vector<AreaFingerprint>();
		areas.add(new AreaFingerprint(0.0f, 0.2f, 0f, 360f));
		areas.add(new AreaFingerprint(0.2f, 0.4f, 0f, 360f));
		areas.add(new AreaFingerprint(0.4f, 0.6f, 0f, 360f));
	}

	void computeFingerPrint(int w, int h, int[] rgbis) {
		createAreas();

		for (AreaFingerprint area : areas)
			area.computeFingerPrint(w, h, rgbis);
	}

	float compare(SkuFingerprint fp) {
		float diffs = 0;
		// The cast needs fp to be an AreasFingerprint with at least as many areas as this one.
		Vector<AreaFingerprint> areas2 = ((AreasFingerprint) fp).areas;

		for (int i = 0; i < areas.size(); i++) {
			diffs += areas.elementAt(i).distance(areas2.elementAt(i));
		}
		return -diffs;
	}

	public AreasFingerprint(int w, int h, int[] rgbis) {
		super(w, h, rgbis);
	}

	public AreasFingerprint(String name, SourceImage sky, SourceImage cin) {
		super(name, sky, cin);
	}

}
