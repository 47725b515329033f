/*
 * Derives module-grid geometry for a located Data Matrix from four points, read as bottom-left,
 * top-left, bottom-right and top-right at indices 0 to 3. getDimension walks two lines between the
 * points, counts colour changes and rounds the counts to an even module count. getModuleSize and
 * getSamplingCoordinates both depend on that count, so the caller passes them the dimension
 * getDimension returned.
 */
package com.lorriria.ns.symbology.dm;

import com.google.zxing.Dimension;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.Comparator;

final class DmGridSampler
{
	private final WhiteRectangleDetector rectangleDetector;

	public DmGridSampler(BitMatrix image) throws NotFoundException
	{
		rectangleDetector = new WhiteRectangleDetector(image);
	}

	public static Dimension getDimension(final BitMatrix image, final ResultPoint[] points) throws NotFoundException
	{
		final ResultPoint bottomLeft = points[0];
		final ResultPoint bottomRight = points[2];
		final ResultPoint topRight = points[3];

		// Transitions
		int horizontalTransitions = transitionsBetween(image, bottomLeft, topRight).getTransitions();
		int verticalTransitions = transitionsBetween(image, bottomRight, topRight).getTransitions();

		// Make sure we have even dialation
		final int horizontalDimension = ((horizontalTransitions & 0x01) == 1 ?
				horizontalTransitions + 1 :
				horizontalTransitions) + 2;
		// An odd count is rounded up to even and then 2 is added: 9 transitions give 12, and 10
		// give 12.
		final int verticalDimension = ((verticalTransitions & 0x01) == 1 ?
				verticalTransitions + 1 :
				verticalTransitions) + 2;

		// Nearly square: use a square dimension
		if (horizontalDimension * 4 < verticalDimension * 7 &&
			verticalDimension * 4 < horizontalDimension * 7)
		{

			// This branch runs when neither dimension reaches 7/4 of the other, for example 10 and
			// 12 (40 < 84 and 48 < 70). The result is built from the raw transition counts, traced
			// again.
			int dimension = Math.min(verticalDimension, horizontalDimension);

			final int maxTransitions = Math.max(
					transitionsBetween(image, bottomLeft, topRight).getTransitions(),
					transitionsBetween(image, bottomRight, topRight).getTransitions()
			);

			// Smallest even size above the transition count
			dimension = maxTransitions + 1;
			// The result is the smallest even number above the larger count: 9 gives 10, while 10
			// gives 11 and then 12.
			if ((dimension & 0x01) == 1)
			{
				dimension = maxTransitions + 2;
			}
			return new Dimension(dimension, dimension);
		}
		else
		{
			// Set the dimensions.
			horizontalTransitions = transitionsBetween(image, bottomLeft, topRight).getTransitions();
			// In this branch the counts are only rounded up to even, without the +2, and used
			// directly as width and height.
			verticalTransitions = transitionsBetween(image, bottomRight, topRight).getTransitions();

			// Make sure we have even dialation
			horizontalTransitions = (horizontalTransitions & 0x01) == 1 ?
					horizontalTransitions + 1 :
					horizontalTransitions;
			verticalTransitions = (verticalTransitions & 0x01) == 1 ?
					verticalTransitions + 1 :
					verticalTransitions;

			return new Dimension(horizontalTransitions, verticalTransitions);
		}
	}

	/**
	 * The distance from points[1] to points[2] covers width - 1 module steps because the points
	 * are module centres. A distance of 90 pixels at width 10 gives 10.
	 */
	public static float getModuleSize(final BitMatrix image, final ResultPoint[] points, final Dimension dimension) throws NotFoundException
	{
		return ResultPoint.distance(points[1], points[2]) / (float)(dimension.getWidth() - 1);
	}

	public static float[] getSamplingCoordinates(final BitMatrix image, final ResultPoint[] points, final Dimension dimension) throws Exception
	{
		final ResultPoint bottomLeft = points[0];
		final ResultPoint topLeft = points[1];
		final ResultPoint bottomRight = points[2];
		final ResultPoint topRight = points[3];

		// The detected points are the centres of the corner modules, so the last column and row
		// are at width - 1 and height - 1.
		final float dimX = dimension.getWidth() - 1f;
		final float dimY = dimension.getHeight() - 1f;
		// The grid corners (0,0), (dimX,0), (dimX,dimY) and (0,dimY) are paired, in that order,
		// with points[0], points[3], points[2] and points[1].
		return GridSampler.getSamplingCoordinates(
			image,
			dimension.getWidth(),
			dimension.getHeight(),
			0f, 0f,
			dimX, 0f,
			dimX, dimY,
			0f, dimY,
			bottomLeft.getX(), bottomLeft.getY(),
			topRight.getX(), topRight.getY(),
			bottomRight.getX(), bottomRight.getY(),
			topLeft.getX(), topLeft.getY());
	}

	private static final class ResultPointsAndTransitionsComparator implements Comparator<ResultPointsAndTransitions>, Serializable
	{

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(ResultPointsAndTransitions o1, ResultPointsAndTransitions o2)
		{

			return o1.getTransitions() - o2.getTransitions();
		}
	}

	private static final class ResultPointsAndTransitions
	{

		private final ResultPoint from;
		private final ResultPoint to;
		private final int transitions;

		private ResultPointsAndTransitions(ResultPoint from, ResultPoint to, int transitions)
		{
			this.from = from;
			this.to = to;
			this.transitions = transitions;
		}

		int getTransitions()
		{
			return transitions;
		}

		@Override
		public String toString()
		{
			return from + "/" + to + '/' + transitions;
		}
	}

	/**
	 * This method traces a straight line along two ResultPoints and returns
	 * the amount of transitions from one color to another along that trajectory.
	 */
	private static ResultPointsAndTransitions transitionsBetween(final BitMatrix image, final ResultPoint from, final ResultPoint to)
	{
		int fromX = (int) from.getX();
		int fromY = (int) from.getY();
		int toX = (int) to.getX();
		int toY = (int) to.getY();

		// For lines more vertical than horizontal, x and y are swapped so each loop step moves one
		// pixel along the longer axis. The image reads swap them back.
		final boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
		if (steep)
		{
			int temp = fromX;
			fromX = fromY;
			fromY = temp;
			temp = toX;
			toX = toY;
			toY = temp;
		}

		final int dx = Math.abs(toX - fromX);
		final int dy = Math.abs(toY - fromY);
		// Starting the error at -dx/2 makes the minor coordinate step near the middle of each run,
		// as in Bresenham's line algorithm.
		int error = -dx / 2;
		final int yStep = fromY < toY ? 1 : -1;
		final int xStep = fromX < toX ? 1 : -1;
		int transitions = 0;
		// Seeding with the start pixel's colour means the first step cannot count a change. A line
		// from white through one black run back to white yields 2.
		boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
		// The end pixel at toX is never read, and a zero-length line returns 0.
		for (int x = fromX, y = fromY; x != toX; x += xStep)
		{
			final boolean isBlack = image.get(steep ? y : x, steep ? x : y);
			if (isBlack != inBlack)
			{
				transitions++;
				inBlack = isBlack;
			}
			error += dy;
			if (error > 0)
			{
				// The loop stops early if the minor coordinate has already reached its target.
				if (y == toY)
				{
					break;
				}
				y += yStep;
				error -= dx;
			}
		}

		return new ResultPointsAndTransitions(from, to, transitions);
	}
}
