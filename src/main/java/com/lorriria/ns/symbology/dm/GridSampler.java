package com.lorriria.ns.symbology.dm;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.PerspectiveTransform;

/**
 * Gives the image positions of the module centres of a symbol, from four grid points (in module
 * units, where the point (i, j) is the centre of the module of column i and row j) and the image
 * points they map to.
 */
final class GridSampler {

	private GridSampler() {
	}

	/**
	 * @return interleaved x,y image coordinates of the dimX by dimY module centres, row by row, or
	 *         null when a centre falls outside the image
	 */
	static float[] getSamplingCoordinates(BitMatrix image, int dimX, int dimY,
			float p1ToX, float p1ToY, float p2ToX, float p2ToY, float p3ToX, float p3ToY, float p4ToX, float p4ToY,
			float p1FromX, float p1FromY, float p2FromX, float p2FromY, float p3FromX, float p3FromY, float p4FromX, float p4FromY) {
		// The first four points are in module units and the last four in image pixels, so the
		// transform takes module coordinates to image coordinates.
		PerspectiveTransform transform = PerspectiveTransform.quadrilateralToQuadrilateral(
				p1ToX, p1ToY, p2ToX, p2ToY, p3ToX, p3ToY, p4ToX, p4ToY,
				p1FromX, p1FromY, p2FromX, p2FromY, p3FromX, p3FromY, p4FromX, p4FromY);
		// Two floats per module: a 10 by 10 symbol needs 200.
		float[] points = new float[dimX * dimY * 2];
		for (int y = 0; y < dimY; y++) {
			for (int x = 0; x < dimX; x++) {
				// Whole module indexes are the centres, following the grid point convention above.
				points[(y * dimX + x) * 2] = x;
				points[(y * dimX + x) * 2 + 1] = y;
			}
		}
		transform.transformPoints(points);
		for (int i = 0; i < points.length; i += 2) {
			// Written as a negation, so that NaN from a degenerate transform is also rejected. A
			// centre must be at least 0 and less than the image width or height.
			if (!(points[i] >= 0 && points[i] < image.getWidth() && points[i + 1] >= 0 && points[i + 1] < image.getHeight())) {
				return null;
			}
		}
		return points;
	}
}
