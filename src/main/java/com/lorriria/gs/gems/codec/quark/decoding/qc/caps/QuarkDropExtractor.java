/*
 * Finds bright round dots in a monochrome image and measures the lattice they form.
 * getDotsCandidates1 keeps pixels that stand out against a ring of neighbours, and packetize
 * merges them into dot centres weighted by how many candidates joined. createDropsMap turns those
 * centres into an INT_32 map of how often each displacement between two dots occurs. computeAngles
 * reads that map to pick two dominant directions, and computeRasters uses those directions to find
 * the spacing along each. The static sine and cosine tables are filled once when the class loads
 * and are shared by computeAngles, sin and cos.
 */
package com.lorriria.gs.gems.codec.quark.decoding.qc.caps;

import com.lorriria.gs.gems.codec.image.FVector;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IPixel;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.decoding.air.Packet;

import java.util.Arrays;
import java.util.Vector;

public class QuarkDropExtractor {

	public static final float DEGREE = (float) Math.PI / 180F;

	private static final float DEGREES_180 = (float) Math.PI;

	private static final float DEGREES_90 = DEGREES_180 / 2F;

	// 0.2 degree
	private static final float ANGLE_STEP = 0.0034906585F;

	/**
	 * With the 0.2° step these come out to 900 entries for a half turn and 1800 for a full turn.
	 */
	private static final int ANGLE_SIZE_PI = (int) Math.round(Math.PI / ANGLE_STEP);

	private static final int ANGLE_SIZE_2PI = (int) Math.round(2 * Math.PI / ANGLE_STEP);

	/**
	 * Entry i holds the value at angle i*ANGLE_STEP.
	 */
	private static float[] sinus = new float[ANGLE_SIZE_2PI];

	private static float[] cosinus = new float[ANGLE_SIZE_2PI];
	static {
		for (int i = 0; i < ANGLE_SIZE_2PI; i++) {
			double angle = i * ANGLE_STEP; // 0 to 2 x PI
			sinus[i] = (float) Math.sin(angle);
			cosinus[i] = (float) Math.cos(angle);
		}
	}

	private static int[] createDropOffsets1(float radius, int dxStep, int dyStep) {
		int drop_width = Math.round(2 * radius) + 1;
		int[] mask = new int[drop_width * drop_width];
		Arrays.fill(mask, 0);
		// Build the mask with 8 blobs (pixels set to 1) positioned on the edge
		// of the circle.
		final int N8 = 1 << 3;
		double theta_N8 = Math.PI / N8;
		// Only angles 0 to 7π/8 are marked, the upper half of the circle. The caller also tests
		// the opposite offset, so the lower half is covered too. A small radius can round two
		// angles onto one pixel, leaving fewer than 8 offsets.
		for (int i = 0; i < N8; i++) {
			double theta = i * theta_N8;
			double cos_theta = Math.cos(theta);
			int x = (int) Math.round(radius * cos_theta + radius);
			double sin_theta = Math.sin(theta);
			int y = (int) Math.round(radius * sin_theta + radius);
			mask[x + y * drop_width] = 1;
		}

		// Create the vector of offsets to each pixel part of the mask (the set
		// pixels),
		// wrt the mask central pixel.
		Vector<Integer> offsets = new Vector<Integer>();
		for (int y = 0; y < drop_width; y++) {
			int dy = Math.round(y - radius);
			for (int x = 0; x < drop_width; x++) {
				if (mask[x + y * drop_width] != 0) {
					int dx = Math.round(x - radius);
					// Offsets are in source-array units, so adding one to a pixel index moves dx
					// columns and dy rows.
					offsets.add(dy * dyStep + dx * dxStep);
				}
			} // x
		} // y

		// Fill an int array with the vector of offsets and return it.
		int[] array = new int[offsets.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = offsets.elementAt(i);
		return array;
	}

	@SuppressWarnings("boxing")
	public static Vector<IPixel> getDotsCandidates1(SourceImage image, float radius, int raiseDarkTo,
			int shapeFeatures) {

		final IDimension logicSize = image.getLogicSize();
		int width = logicSize.width;
		int height = logicSize.height;
		int dxStep = image.getDxStep();
		int dyStep = image.getDyStep();
		int offset = image.getOriginOffset();
		// The ring is sampled at half the given radius, so each probe lies inside the expected
		// dot.
		int[] mask = createDropOffsets1(radius / 2, dxStep, dyStep);
		int xbound = width - 10 - 10;
		int ybound = height - 10 - 10;
		int rpix = (int) radius;
		// The top and bottom limits keep every probe of the ring inside the image. A margin of at
		// least 20 pixels is kept on each side.
		int top = rpix + 1;
		if (20 >= top)
			top = 20;
		int bottom = height - 2 - rpix + 1;
		if (ybound < bottom)
			bottom = ybound;
		Vector<IPixel> candidates = new Vector<IPixel>();

		for (int y = top; y < bottom; y++) {
			for (int ix = 20; ix < xbound; ix++) {
				int index = offset + y * dyStep + ix * dxStep;
				int pixel = image.getMonochromePixel(index);
				// Pixels darker than raiseDarkTo cannot be dot centres and are skipped without
				// probing.
				if (pixel < raiseDarkTo)
					continue;

				int votes = 0;
				int absent = 0;
				int k = 0;
				// A probe that is not darker than the centre by shapeFeatures counts as absent,
				// and more than 7 absences reject the pixel. A probe that is darker by more than
				// shapeFeatures adds a vote. A difference exactly equal to shapeFeatures does
				// neither.
				while ((absent <= 7) && (k < mask.length)) {
					int delta = mask[k++];
					float pixel_l = pixel - image.getMonochromePixel(index + delta);
					float pixel_r = pixel - image.getMonochromePixel(index - delta);
					if ((pixel_l < shapeFeatures) && (++absent > 7))
						break;
					if ((pixel_r < shapeFeatures) && (++absent > 7))
						break;
					if (pixel_l > shapeFeatures)
						votes++;
					if (pixel_r > shapeFeatures)
						votes++;
				} // k
				if ((absent <= 7) && (votes > 0)) {
					candidates.add(new IPixel(ix, y, votes));
				}
			} // x
		} // y

		return candidates;
	}

	public static Vector<IPixel> packetize(Vector<IPixel> candidates, float expectedDiameter) {
		Vector<Packet> packets = new Vector<Packet>();
		float dotRadius = expectedDiameter / 2F;
		// A candidate is added to every packet whose isInside accepts it, so it can count toward
		// several packets. Candidates that no packet accepts start a new packet. The result
		// therefore depends on the order of the candidates.
		for (IPixel cand : candidates) {
			boolean attached = false;
			for (Packet packet : packets) {
				if (packet.isInside(cand.x, cand.y, dotRadius)) {
					packet.add(cand.x, cand.y);
					attached = true;
				}
			}
			if (!attached)
				packets.add(new Packet(cand.x, cand.y));
		}

		Vector<IPixel> centers = new Vector<IPixel>();
		for (int i = 0; i < packets.size(); i++) {
			Packet packet = packets.elementAt(i);
			int cx = Math.round(packet.getX());
			int cy = Math.round(packet.getY());
			centers.add(new IPixel(cx, cy, packet.getCount()));
		}
		return centers;
	}

	public static SourceImage createDropsMap(Vector<IPixel> points, int dots_size, int gap, int cap_size,
			float drop_diameter) {
		int size = cap_size;
		int width = 2 * gap + 1;

		// Creates a frequency table.
		int[] tfC = new int[(size + 1) * width];
		Arrays.fill(tfC, 0);
		int n = points.size();
		long[] list1 = new long[n];
		for (int i = 0; i < n; ++i) {
			IPixel candidate = points.elementAt(i);
			// The linear position goes in the upper 32 bits and v in the lower bits. Sorting
			// therefore orders the points by position, so each later point j has a key no smaller
			// than point i's.
			list1[i] = (candidate.y * width + candidate.x);
			list1[i] <<= 32;
			list1[i] |= candidate.v;
		}
		Arrays.sort(list1);
		for (int i = 0; i < n; i++) {
			// For example, with gap 3 (width 7), A(1,2) has key 15 and B(3,3) has key 24. B lands
			// at 24-15+3 = 12 = 3 + 1*7 + 2, which is displacement (2,1). Differences that fall
			// outside tfC throw an exception.
			int dx = gap - ((int) (list1[i] >> 32));
			for (int j = i + 1; j < n; j++) {
				int index = ((int) (list1[j] >> 32)) + dx;
				tfC[index] += (int) list1[j];
			}
		}

		// Extracts only the points lying outside the drop circle.
		int width1 = 2 * dots_size + 1;
		int[] potCircle = new int[width1 * width1];
		Arrays.fill(potCircle, 0);
		int start = dots_size * width1 + dots_size;
		float radius = drop_diameter / 2F;
		int radius2 = (int) (radius * radius);
		// Only the lower half of the map is filled from the table. Displacements within the drop
		// radius are left at zero, so each dot's own footprint is suppressed.
		for (int y = 0; y <= dots_size; y++) {
			int y2 = y * y;
			for (int x = -dots_size; x <= +dots_size; x++) {
				int x2 = x * x;
				if (x2 + y2 <= radius2)
					continue;
				potCircle[start + y * width1 + x] = tfC[gap + y * width + x];
			} // x
		} // y
		// Mirroring through the centre fills the upper half, because displacement -d is counted
		// whenever d is.
		for (int y = 1; y < start; y++)
			potCircle[start - y] = potCircle[start + y];

		// Creates a source image from the tile array of points (the integer
		// matrix).
		return SourceImage.newImage(ImageType.INT_32, width1, width1, potCircle, 20f);
	}

	/**
	 * Bresenham walk that returns interleaved x,y pairs, including both endpoints. For (0,0) to
	 * (4,2) the error grows by 4 each step and rows advance when it passes 4, giving (0,0) (1,0)
	 * (2,1) (3,1) (4,2).
	 */
	int[] getLineCoordinates(int x1, int y1, int x2, int y2) {
		int dx = Math.abs(x2 - x1);
		int dy = Math.abs(y2 - y1);
		int dx2 = 2 * dx;
		int dy2 = 2 * dy;
		int ix = (x1 < x2) ? +1 : -1;
		int iy = (y1 < y2) ? +1 : -1;
		int i = 0;
		if (dx >= dy) {
			int[] coords = new int[2 * (dx + 1)];
			int e = 0;
			while (true) {
				coords[i++] = x1;
				coords[i++] = y1;
				if (x1 == x2)
					break;
				x1 += ix;
				e += dy2;
				if (e > dx) {
					y1 += iy;
					e -= dx2;
				}
			} // loop
			return coords;
		}
		int[] coords = new int[2 * (dy + 1)];
		int e = 0;
		while (true) {
			coords[i++] = x1;
			coords[i++] = y1;
			if (y1 == y2)
				break;
			y1 += iy;
			e += dx2;
			if (e > dy) {
				x1 += ix;
				e -= dy2;
			}
		} // loop
		return coords;
	}

	Vector<Float> computeAngles(SourceImage source) {
		int width = source.getLogicWidth();
		int height = source.getLogicHeight();
		int[] imageArray = (int[]) source.getSourceArray();
		int half = width / 2;

		long[] angles = new long[ANGLE_SIZE_PI];
		for (int i = 0; i < ANGLE_SIZE_PI; i++) {
			// The ray runs twice the half-width from the centre, past the border. Points within 2
			// pixels of any edge are skipped so that the 5-point cross stays in bounds.
			int x1 = half, x2 = Math.round(half + cosinus[i] * half * 2);
			int y1 = half, y2 = Math.round(half - sinus[i] * half * 2);
			int[] line = getLineCoordinates(x1, y1, x2, y2);
			int index = 0;
			int count = 0;
			long vote = 0;
			while (index < line.length) {
				x1 = line[index++];
				y1 = line[index++];
				if ((x1 < 2) || (x1 >= width - 2))
					continue;
				if ((y1 < 2) || (y1 >= height - 2))
					continue;
				int px = y1 * width + x1;
				vote += imageArray[px + 0];
				vote += imageArray[px + 2];
				vote += imageArray[px - 2];
				vote += imageArray[px + 2 * width];
				vote += imageArray[px - 2 * width];
				count++;
			} // loop
			// Mean vote over the pixels inside the image, in the upper 32 bits.
			angles[i] = (long) ((float) (vote * half) / count);
			// The angle is stored in units of 1e-5 radian in the lower bits. After sorting, the
			// last entry has the highest mean, and ties go to the larger angle.
			long a = Math.round(i * ANGLE_STEP * 100000F);
			angles[i] <<= 32;
			angles[i] |= a;
		} // numAngles
		Arrays.sort(angles);
		int size = angles.length;
		int pi1 = (int) angles[size - 1];
		// pi2 is the direction perpendicular to pi1, wrapped into [0, π) in the same scaled units.
		int pi2 = (int) ((pi1 + 100000F * DEGREES_90) % (100000F * DEGREES_180));
		// 20 degrees
		int piHalf = (int) (20 * DEGREE * 100000F);
		int index = 0;
		int angle2 = -1;
		// The search walks down the ranking and takes the strongest angle within 20° of pi2. The
		// difference is folded past 90° so that angles near 0 and π count as close.
		while ((index < size) && (angle2 < 0)) {
			int angle = (int) angles[size - 1 - index];
			float delta = angle > pi2 ? angle - pi2 : pi2 - angle;
			if (delta > DEGREES_90 * 100000F)
				delta = (100000F * DEGREES_180 - delta);
			if (delta < piHalf)
				angle2 = angle;
			index++;
		}
		Vector<Float> alphas = new Vector<Float>();
		// If no angle qualifies, angle2 stays -1 and the second entry becomes -0.00001.
		alphas.add(pi1 / 100000F);
		alphas.add(angle2 / 100000F);
		return alphas;
	}

	/**
	 * The angle is rounded to the nearest 0.2° step and wrapped into the table. For example,
	 * -0.0035 rad gives index -1, which wraps to 1799.
	 */
	float sin(float angle) {
		int index = Math.round(angle / ANGLE_STEP);
		index = ((index % ANGLE_SIZE_2PI) + ANGLE_SIZE_2PI) % ANGLE_SIZE_2PI;
		return sinus[index];
	}

	float cos(float angle) {
		int index = Math.round(angle / ANGLE_STEP);
		index = ((index % ANGLE_SIZE_2PI) + ANGLE_SIZE_2PI) % ANGLE_SIZE_2PI;
		return cosinus[index];
	}

	/**
	 * The y axis is negated on the way in and out, so alpha turns the point counter-clockwise as
	 * seen with y pointing up. The result carries the table's 0.2° rounding.
	 */
	float[] rotate(float px, float py, float alpha) {
		float angle = (float) Math.atan2(-py, px) + alpha;
		float length = (float) Math.hypot(px, py);
		return new float[] { cos(angle) * length, -(length * sin(angle)) };
	}

	Vector<FVector> computeRasters(SourceImage source, Vector<Float> alphas, float expectedPitch) {
		int width = source.getLogicWidth();
		int height = source.getLogicHeight();
		int[] imageArray = (int[]) source.getSourceArray();
		int half = width / 2;

		Vector<FVector> rasters = new Vector<FVector>();
		for (int axis = 0; axis < alphas.size(); axis++) {
			float alpha = alphas.elementAt(axis);
			int x1 = half, x2 = Math.round(half + cos(alpha) * half * 2);
			int y1 = half, y2 = Math.round(half - sin(alpha) * half * 2);

			// vmax starts at the smallest positive float, so if no vote exceeds it, dmax stays 0.
			float vmax = Float.MIN_VALUE;
			float dmax = 0;
			// Pitches are tried from 0.9 to 1.35 times expectedPitch in 1% steps, about 41 trials.
			// Each trial sums a 5×5 box at 11 points spaced d apart along the axis. The map must
			// therefore extend at least 5*d+2 pixels from its centre.
			for (float d = expectedPitch * .90f; d <= expectedPitch * 1.35f; d *= 1.01f) {
				float vote = 0;
				for (int t = -5; t <= +5; t++) {
					x1 = Math.round(half + cos(alpha) * d * t);
					y1 = Math.round(half - sin(alpha) * d * t);
					int px = y1 * width + x1;
					for (int y = -2; y <= +2; y++)
						for (int x = -2; x <= +2; x++) {
							vote += imageArray[px + x + y * width];
						} // x
				} // t
				if (vote > vmax) {
					vmax = vote;
					dmax = d;
				}
			} // pitch

			rasters.add(new FVector(alpha, dmax));
		}
		return rasters;
	}
}
