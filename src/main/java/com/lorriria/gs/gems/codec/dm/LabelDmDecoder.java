/*
 * Finds and decodes a Data Matrix label in a source image by locating its four corners with
 * pixel-pattern tests and then sampling every module. The public doDecoding tries each clockwise
 * orientation in turn, starting with the one that last succeeded. For each orientation, the clock
 * corner candidates are clustered into packets and the strongest few kept. Each clock is combined
 * with the L-corner, top-left and bottom-right candidates into a quadrilateral. A perspective
 * transform maps the module grid onto that quadrilateral, and the thresholded samples go to the
 * ZXing Data Matrix decoder until one decode succeeds.
 */
package com.lorriria.gs.gems.codec.dm;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.datamatrix.decoder.Decoder;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.Orientation;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Code size, QC mode and the diagonal angle are fixed at construction; only
 * lastDecodingOrientationIndex changes between decode calls.
 */
class LabelDmDecoder extends DmDecoder {

	/**
	 * Index into Orientation.values() of the last successful orientation, so the next call tries
	 * that one first.
	 */
	private int lastDecodingOrientationIndex = 0;

	/**
	 * Clusters raw candidates {x, y, raster, 0} into packets whose position and raster are running
	 * means, and returns up to maxCandidates packets ordered by member count, largest first.
	 */
	protected Vector<Packet> packetize(Vector<float[]> clockVec, int maxCandidates) {
		Vector<Packet> pcktVec = new Vector<Packet>();
		for (float[] point : clockVec) {
			boolean inside = false;
			// A point is added to every packet whose mean lies within the point's raster, so one
			// point can count towards several overlapping packets.
			for (Iterator i = pcktVec.iterator(); i.hasNext();) {
				Packet pckt = (Packet)i.next();
				if (pckt.isInside(point)) {
					pckt.add(point);
					inside = true;
				}
			}
			// Only a point matching no existing packet starts a new one, so the first point seen
			// seeds each cluster.
			if (!inside) {
				pcktVec.add(new Packet(point));
			}
		}
		int pcktVecSize = pcktVec.size();

		// Sort by count: the count goes in the high bits, the packet index in the low bits
		long index[] = new long[pcktVecSize];
		for (int i = 0; i < pcktVec.size(); i++) {
			Packet pckt = pcktVec.elementAt(i);
			long cnt = pckt.getCount();
			// The index is non-negative, so OR-ing it into the low 32 bits is lossless; counts 3,
			// 5, 5 at indices 0, 1, 2 give keys that sort by count first and index second.
			long l = cnt << 32 | i;
			index[i] = l;
		}
		Arrays.sort(index);
		// Clamping makes an empty input give an empty result instead of reading past the sorted
		// keys.
		if (maxCandidates > pcktVec.size()) {
			maxCandidates = pcktVec.size();
		}
		Vector<Packet> result = new Vector<Packet>();
		for (int i = 0; i < maxCandidates; i++) {
			// Reading from the end of the ascending array gives descending counts; on a tie, the
			// higher packet index comes first (index 2 before 1 in the example above), and the int
			// cast keeps just the index bits.
			Packet pckt = pcktVec.elementAt((int)index[pcktVecSize - 1 - i]);
			result.add(pckt);
		}
		return result;
	}

	// Trigonometric table ; all angles are stored in degrees
	private static final float ANGLE_STEP = 0.5f;
	/**
	 * 360 / 0.5 gives 720 table entries, one per half degree.
	 */
	private static final int ANGLE_SIZE_360 = Math.round(360 / ANGLE_STEP);
	private static float sinus[] = new float[ANGLE_SIZE_360];
	private static float cosinus[] = new float[ANGLE_SIZE_360];
	static {
		for (int i = 0; i < ANGLE_SIZE_360; i++) {
			double degree = i * ANGLE_STEP * Math.PI / 180;
			sinus[i] = (float)Math.sin(degree);
			cosinus[i] = (float)Math.cos(degree);
		}
	}
	/**
	 * Adding 360 keeps the index non-negative for any angle down to -360; for example, -90 gives
	 * round(270 / 0.5) = 540, and sinus[540] = sin(270°) = -1.
	 */
	private float sin(float angle) {
		int index = Math.round((angle + 360) / ANGLE_STEP);
		return sinus[index % ANGLE_SIZE_360];
	}
	private float cos(float angle) {
		int index = Math.round((angle + 360) / ANGLE_STEP);
		return cosinus[index % ANGLE_SIZE_360];
	}

	/**
	 * Rotates the vector (x, y) in image coordinates, where y grows downward, by degreeAngle,
	 * using the half-degree tables so the result is rounded to 0.5° steps.
	 */
	private float[] rotateByDegrees(float x, float y, float degreeAngle) {
		// A zero angle returns the input exactly, skipping the table rounding.
		if (degreeAngle == 0) {
			return new float[] {x, y};
		}
		// Negating y turns image coordinates into y-up math angles, so a positive degreeAngle
		// turns counter-clockwise on screen: (1, 0) rotated by 90 gives (0, -1), which points up
		// in the image.
		float alpha = (float)(Math.atan2(-y, x) * 180 / Math.PI);
		float beta = alpha + degreeAngle;

		float hyp = (float)Math.hypot(x, y);
		// The second component is negated again to return to y-down image coordinates.
		return new float[] {hyp * cos(beta), -hyp * sin(beta)};
	}

	// Parameters
	protected int codeColumns, codeRows;
	protected boolean qcMode;

	protected Decoder zxingDecoder = new Decoder();

	/**
	 * QC mode needs both code dimensions, because the window bounds and the sampling grid are
	 * built from them; otherwise the constructor throws before the ratio angle is computed.
	 */
	public LabelDmDecoder(DmDecoderParams params, boolean qualityControl) throws Exception {
		super(params);
		codeColumns = params.getCodeColumns();
		codeRows = params.getCodeRows();
		qcMode = qualityControl;
		if (qcMode) {
			if (codeColumns == 0) {
				throw new Exception("The number of columns of the code must be specified for a QC label decoder.");
			}
			if (codeRows == 0) {
				throw new Exception("The number of rows of the code must be specified for a QC label decoder.");
			}
		}
		codeRatioAngle = computeCodeRatioAngle(codeColumns, codeRows);
	}

	private float codeRatioAngle;
	/**
	 * Angle in degrees between the horizontal and the diagonal joining the centres of opposite
	 * corner modules; 10 by 10 modules gives atan2(4.5, 4.5) = 45°, and 18 by 8 gives atan2(3.5,
	 * 8.5) ≈ 22.4°.
	 */
	private float computeCodeRatioAngle(int cols, int rows) {
		double angle = Math.atan2((rows - 1) / 2.0f, (cols - 1) / 2.0f);
		return (float)(angle * 180 / Math.PI);
	}

	/**
	 * Accumulates clustered candidate points; x0, y0 and raster hold sums, and the getters divide
	 * by count to give means.
	 */
	class Packet {
		/**
		 * Sentinel extremes that the first setMinMax call replaces, so the bounding box covers
		 * every added point.
		 */
		private float minX = 1000000;
		private float maxX = -1000000;
		private float minY = 1000000;
		private float maxY = -1000000;
		private float x0;
		private float y0;
		private float raster;
		private int count;
		Packet(float x, float y, float r) {
			setMinMax(x, y);
			x0 = x;
			y0 = y;
			raster = r;
			count = 1;
		}
		Packet(float point[]) {
			setMinMax(point[0], point[1]);
			x0 = point[0];
			y0 = point[1];
			raster = point[2];
			count = 1;
		}
		void setMinMax(float x, float y) {
			if (x < minX)
				minX = x;
			if (x > maxX)
				maxX = x;
			if (y < minY)
				minY = y;
			if (y > maxY)
				maxY = y;
		}
		void add(float point[]) {
			setMinMax(point[0], point[1]);
			x0 += point[0];
			y0 += point[1];
			raster += point[2];
			count++;
		}
		/**
		 * The radius is the raster of the incoming point, not the packet's mean raster, and the
		 * centre is the packet's current mean, which moves as points are added.
		 */
		boolean isInside(float point[]) {
			float x = getX();
			float y = getY();
			float cth = 1.0f;
			float dX = (point[0] - x);
			float dY = (point[1] - y);
			cth *= point[2];
			return dX * dX + dY * dY < cth * cth;
		}
		float getX() {
			return x0 / count;
		}
		float getY() {
			return y0 / count;
		}
		float getRaster() {
			return raster / count;
		}
		int getCount() {
			return count;
		}
		
		/**
		 * @return the coordinate of this packet
		 */
		public FPoint getCoordinate() {
			return new FPoint(x0 / count, y0 / count);
		}
	}

	/**
	 * Returns interleaved x, y pairs in row-major order, one per module centre, in image
	 * coordinates.
	 */
	protected float[] getSamplingCoordinates(int columns, int rows, Packet lPack, Packet topPack, Packet cfaPack, Packet bottomRightPack) {
		float rightMargin = 0.5f;
		float bottomMargin = 0.5f;
		float rightSide = columns - 1 + rightMargin;
		float bottomSide = rows - 1 + bottomMargin;
		// Grid coordinates are in module units with (c + 0.5, r + 0.5) at each module centre, so
		// corner packets are treated as the centres of the corner modules.
		float[] samplingCoordinates = new float[columns * rows * 2];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int i = (r * columns + c) * 2;
				samplingCoordinates[i] = c + 0.5f;
				samplingCoordinates[i + 1] = r + 0.5f;
			}
		}
		// Module-grid corners map top-left to topPack, top-right to cfaPack, bottom-right to
		// bottomRightPack and bottom-left to lPack; the four points must be given in this same
		// winding order on both sides.
		PerspectiveTransform transform = PerspectiveTransform.quadrilateralToQuadrilateral(
			0.5f, 0.5f,
			rightSide, 0.5f,
			rightSide, bottomSide,
			0.5f, bottomSide,
			topPack.getX(), topPack.getY(),
			cfaPack.getX(), cfaPack.getY(),
			bottomRightPack.getX(), bottomRightPack.getY(),
			lPack.getX(), lPack.getY());
		transform.transformPoints(samplingCoordinates);
		return samplingCoordinates;
	}

	@Override
	public DmDecoderResult doDecoding(SourceImage sourceImage) {

		EnumSet<Orientation> orientationsToTest = Orientation.CLOCKWISE_ALL;
		Orientation[] orientations = Orientation.values();
		Orientation initialDecodingOrientation = sourceImage.getSelectedOrientation();
		DmDecoderResult results = null;
		for (int i = 0; i < orientations.length; i++) {
			int idx = (lastDecodingOrientationIndex + i) % orientations.length;
			Orientation currentDecodingOrientation = orientations[idx];
			if (orientationsToTest.contains(currentDecodingOrientation)) {
				results = doDecoding(sourceImage, currentDecodingOrientation);
				if (results.isSuccessfull()) {
					lastDecodingOrientationIndex = idx;
					break;
				}
			}
		}
		// Restores the caller's selected orientation, because each attempt changes the selection
		// on the shared SourceImage.
		sourceImage.selectOrientation(initialDecodingOrientation);
		return results;
	}

	/**
	 * Selects the orientation on the image, then runs the nested clock, L, top-left and
	 * bottom-right search; it returns on the first combination that ZXing decodes, and otherwise
	 * returns with the last diagnostic set.
	 */
	private DmDecoderResult doDecoding(SourceImage sourceImage, Orientation decodingOrientation) {
		sourceImage.selectOrientation(decodingOrientation);

		DmDecoderResult results = new DmDecoderResult(sourceImage);
		results.setCodeSize(codeColumns, codeRows);

		try {

			// Raster range in the subsampled image
			float origMinRaster = params.getMinRaster() / sourceImage.getSubSampling();
			float origMaxRaster = params.getMaxRaster() / sourceImage.getSubSampling();
			// Check the image contrast/clarity
			int minContrast = 10;
			int maxContrast = 200;
			if (!qcMode) {
				minContrast = sourceImage.getBlackLevel(params.getDecodingChannel());
				maxContrast = sourceImage.getWhiteLevel(params.getDecodingChannel());
			}
			// A spread under 16 would make minSlope zero, so the search stops early; for example,
			// levels 40 and 50 give a spread of 10 and stop here.
			if (maxContrast - minContrast < 16) {
				results.setDiagnostic("IMAGE DYNAMIC TOO LOW");
				return results;
			}
			// Integer division: a spread of 200 gives a minimum brightness step of 12 between dark
			// and light pixels.
			int minSlope = (maxContrast - minContrast) / 16;
			results.setDiagnostic("OK");

			// Clock
			// Variables for storing the candidate locator points throughout the decoding steps.
			// clockVec is the variable holding the all the initial possibilities for the clocks (c)
			// (c1, c2, c3)   (c4)
			// (c5)           (c6)
			Vector<float[]> clockVec = getClockCandidates(sourceImage, origMinRaster, origMaxRaster, sourceImage, minSlope);
			// More than 1000 raw hits means the pattern test is matching noise, so decoding gives
			// up without clustering.
			if (clockVec.size() > 1000) {
				results.setDiagnostic("IMAGE DYNAMIC TOO LOW (too many clock candidates)");
				return results;
			}
			// At most 10 clock packets are kept, each tried in turn as the top-right corner.
			Vector<Packet> clocks = packetize(clockVec, 10);
			Vector<FPoint> locators = new Vector<FPoint>();
			results.setLocators(locators);
			// Later stages overwrite the diagnostic, so the one returned names the last stage that
			// came up empty.
			if (clocks.size() == 0) {
				results.setDiagnostic("NO CLOCK CORNER FOUND");
			}
			for (Packet clock : clocks) {
				float clockRaster = clock.getRaster();
				// Each tried clock is recorded as a locator in source coordinates; a successful
				// decode replaces this list.
				locators.add(sourceImage.toSrcCoordinate(clock.getCoordinate()));
				// L shape
				Vector<float[]> Lvec = getLCandidates(sourceImage, origMinRaster, origMaxRaster, sourceImage, minSlope);
				Vector<Packet> ls = packetize(Lvec, 1);
				if (ls.size() == 0) {
					results.setDiagnostic("NO L FOUND");
				}
				for (Packet l : ls) {
					// Top left corner
					Vector<Packet> topLeftCorners;
					// In QC mode the code is taken as axis-aligned: the top-left corner is looked
					// for within one raster of (L x, clock y).
					if (qcMode) {
						float minX = l.getX() - clockRaster;
						float maxX = l.getX() + clockRaster;
						float minY =         clock.getY() - clockRaster;
						float maxY =         clock.getY() + clockRaster;
						topLeftCorners = packetize(getTopLeftCandidates(sourceImage, minX, minY, maxX, maxY, origMinRaster, origMaxRaster, sourceImage, minSlope), 1);
						if (topLeftCorners.size() == 0) {
							results.setDiagnostic("NO TOP CORNER FOUND");
						}
					} else {
						// Estimated position, searched around and also kept as a candidate itself
						float[] mn1 = getTopLeftCoordinates(clock, l);
						float x1 = mn1[0];
						float y1 = mn1[1];
						float trange = clockRaster * 2;
						topLeftCorners = packetize(getTopLeftCandidates(sourceImage, x1 - trange, y1 - trange, x1 + trange, y1 + trange, origMinRaster, origMaxRaster, sourceImage, minSlope), 1);
						// The estimate itself is added as a last candidate, so it is tried even
						// when the pattern search around it finds nothing.
						topLeftCorners.add(new Packet(x1, y1, clock.getRaster()));
					}
					for (Packet topLeftCorner : topLeftCorners) {
						// Bottom right corner
						Vector<Packet> bottomRightCorners;
						if (qcMode) {
							float minX = clock.getX() - clockRaster;
							float maxX = clock.getX() + clockRaster;
							float minY =         l.getY() - clockRaster;
							float maxY =         l.getY() + clockRaster;

							bottomRightCorners = packetize(getBottomRightCandidates(sourceImage, minX, minY, maxX, maxY, origMinRaster, origMaxRaster, sourceImage, minSlope), 1);
							if (bottomRightCorners.size() == 0) {
								results.setDiagnostic("NO BOTTOM CORNER FOUND");
							}
						} else {
							// Estimated position, searched around and also kept as a candidate itself
							float[] mn2 = getBottomRightCoordinates(clock, l);
							float x2 = mn2[0];
							float y2 = mn2[1];
							float trange = clockRaster * 2;
							// Up to three bottom-right packets are kept here, plus the estimate,
							// against one for the top-left corner.
							bottomRightCorners = packetize(getBottomRightCandidates(sourceImage, x2 - trange, y2 - trange, x2 + trange, y2 + trange, origMinRaster, origMaxRaster, sourceImage, minSlope), 3);
							bottomRightCorners.add(new Packet(x2, y2, clock.getRaster()));
						}
						for (Packet bottomRightCorner : bottomRightCorners) {
							// The L becomes the bottom-left corner and the clock the top-right
							// corner of the sampled quadrilateral.
							float[] coordC = getSamplingCoordinates(codeColumns, codeRows,
																	l, topLeftCorner, clock, bottomRightCorner);
							results.setSamplingCoordinates(coordC, sourceImage);

							float realRaster = clockRaster;
							// The threshold comes from the first (top) row of samples; the
							// top-left test requires that row to start dark and alternate.
							float globalThreshold = getAverageLevel(codeColumns, codeRows, coordC, realRaster, sourceImage);

							// generating a binary code
							BitMatrix logicalReadMatrix = new BitMatrix(codeColumns, codeRows);

							for (int j = 0; j < codeRows; j++) {
								for (int i = 0; i < codeColumns; i++) {
									int coordinateIndex = (j * codeColumns + i) * 2;
									float xC = coordC[coordinateIndex];
									float yC = coordC[coordinateIndex + 1];
									float avg = getAverageDot(xC, yC, realRaster, sourceImage);
									// Samples darker than the threshold become set bits, meaning
									// dark modules.
									if (avg < globalThreshold) {
										logicalReadMatrix.set(i, j);
									}
								}
							}

							// Finally calling the DataMatrix decoder.
							try {
								// Row-major copy of the matrix, where true means dark, stored in
								// the result for inspection even when decoding fails.
								boolean[] rawResult = new boolean[logicalReadMatrix.getWidth() * logicalReadMatrix.getHeight()];
								for (int row = 0; row < logicalReadMatrix.getHeight(); row++) {
									for (int col = 0; col < logicalReadMatrix.getWidth(); col++) {
										rawResult[row * logicalReadMatrix.getWidth() + col] = logicalReadMatrix.get(col, row);
									}
								}
								results.setLogicalReadMatrix(rawResult);

								// ZXing signals an unreadable matrix by throwing, which the catch
								// below swallows so that the next corner combination is tried.
								DecoderResult zxingDecoderResult = zxingDecoder.decode(logicalReadMatrix);
								if (zxingDecoderResult != null) {
									try {
										// On success the locators become, in order: top-left,
										// clock (top-right), L (bottom-left), bottom-right.
										locators = new Vector<FPoint>();
										locators.add(sourceImage.toSrcCoordinate(topLeftCorner.getCoordinate()));
										locators.add(sourceImage.toSrcCoordinate(clock.getCoordinate()));
										locators.add(sourceImage.toSrcCoordinate(l.getCoordinate()));
										locators.add(sourceImage.toSrcCoordinate(bottomRightCorner.getCoordinate()));
										results.setLocators(locators);
										results.setCodeContentBytes(zxingDecoderResult.getRawBytes());
										results.setCodeContentText(zxingDecoderResult.getText());
										results.setSymbologyVersion(getVersion(codeColumns, codeRows));
										return results;

									} catch (Exception e) {
									}
								}
							} catch (Exception ex) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other failure is printed, and the result is returned with whatever diagnostic
			// was last set.
			e.printStackTrace();
		}
		return results;
	}

	// Rotates the L point around the clock/L midpoint by twice the code ratio angle.
	protected float[] getTopLeftCoordinates(Packet clock, Packet l) {
		float centerX = (clock.getX() + l.getX()) / 2;
		float centerY = (clock.getY() + l.getY()) / 2;
		// For a square code the angle is -90: with the midpoint at the origin, L at (-1, 1)
		// becomes (-1, -1), the top-left; for a rectangle, rotating by twice the diagonal angle
		// maps one diagonal end onto the other diagonal.
		float[] rotated = rotateByDegrees(l.getX() - centerX, l.getY() - centerY, codeRatioAngle * -2);
		return new float[] {centerX + rotated[0], centerY + rotated[1]};
	}

	// Rotates the clock point around the clock/L midpoint by twice the code ratio angle.
	protected float[] getBottomRightCoordinates(Packet clock, Packet l) {
		float centerX = (clock.getX() + l.getX()) / 2;
		float centerY = (clock.getY() + l.getY()) / 2;
		// Same rotation applied to the clock: with a square code, (1, -1) becomes (1, 1), the
		// bottom-right.
		float[] rotated = rotateByDegrees(clock.getX() - centerX, clock.getY() - centerY, codeRatioAngle * -2);
		return new float[] {centerX + rotated[0], centerY + rotated[1]};
	}

	// Calculate the average intensity value for the square centered at x,y
	// reaching raster / 4 pixels to each side.
	protected float getAverageDot(float x, float y, float raster, SourceImage cfaImage) {
		// The square has 2 * floor(raster / 4) + 1 pixels per side: raster 10 gives 2 and a 5 by 5
		// square of 25 pixels, minus any part outside the logic size.
		int cfaSize = (int) (raster / 4);
		int localX = Math.round(x);
		int localY = Math.round(y);
		IDimension bounds = cfaImage.getLogicSize();
		int imgWidth = bounds.width;
		int imgHeight = bounds.height;
		int dyMin = -cfaSize;
		int dxMin = -cfaSize;
		int dyMax = cfaSize;
		int dxMax = cfaSize;
		float dotSum = 0;
		float count = 0;
		for (int dy = dyMin; dy <= dyMax; dy++) {
			int lY = localY + dy;
			if (!(lY < 0 || lY >= imgHeight)) {
				for (int dx = dxMin; dx <= dxMax; dx++) {
					int lX = localX + dx;
					if (!(lX < 0 || lX >= imgWidth)) {
						dotSum += cfaImage.getXYMonochromePixel(lX, lY);
						count++;
					}
				}
			}
		}
		// Returns 0 when the whole square lies outside the image, which counts as the darkest
		// possible value.
		if (count > 0) {
			return dotSum / count;
		} else {
			return 0;
		}
	}

	// Threshold halfway between the brightest even dot and the darkest odd dot
	// of the first row of the matrix code.
	protected float getAverageLevel(int cfaColumns, int cfaRows, float[] coordC, float realRaster, SourceImage sourceImage) {
		float avg;
		float sumMax = 0, sumMin = 1000000;
		for (int i = 0; i < cfaColumns; i++) {
			int coordinateIndex = i * 2;
			avg = getAverageDot(coordC[coordinateIndex], coordC[coordinateIndex + 1], realRaster, sourceImage);
			// For samples 40, 200, 50, 190, the highest even value is 50 and the lowest odd value
			// is 190, so the threshold is 120.
			if (i % 2 == 0) {
				if (avg > sumMax) {
					sumMax = avg;
				}
			} else {
				if (avg < sumMin) {
					sumMin = avg;
				}
			}
		}
		return (sumMax + sumMin) / 2;
	}

	// Clock candidates
	protected Vector<float[]> getClockCandidates(SourceImage sourceImage, float minRaster, float maxRaster, SourceImage cfaImage, int deltaBrightness) {
		// Each entry is {x, y, raster, 0} for an anchor pixel at the light top-right corner; the
		// anchor itself is never required to be dark.
		Vector<float[]> clockVec = new Vector<float[]>();
		int[] paddingArrayX = new int[3];
		int[] paddingArrayY = new int[3];
		int dxStep = sourceImage.getDxStep();
		int dyStep = sourceImage.getDyStep();
		int orig = sourceImage.getOriginOffset();
		IDimension dim = sourceImage.getLogicSize();
		int imgWidth = dim.width;
		int imgHeight = dim.height;

		// Try all the expected rasters
		for (float raster = minRaster; raster <= maxRaster; raster *= 1.1f) {
			// Rasters grow geometrically: min 4 and max 6 try 4, 4.4, 4.84, 5.32 and 5.86; the
			// scan step is a quarter module, but never below one pixel.
			float step = raster / 4;
			if (step < 1.0f) {
				step = 1.0f;
			}
			// The anchor must leave room for the rest of the code to the left and below it, and
			// one module to the right and above.
			int minX = Math.round((params.getCodeColumns() - 1) * raster);
			int maxX = imgWidth - Math.round(raster);
			int minY = Math.round(raster);
			int maxY = imgHeight - Math.round((params.getCodeRows() - 1) * raster);
			// padX and padY are one-module offsets along x and y, turned into buffer index offsets
			// with the image's steps.
			int padX = Math.round(raster) * dxStep;
			int padY = Math.round(raster) * dyStep;
			for (int i = 0; i < 3; i++) {
				// Offsets of 1, 3 and 5 modules, which the top-row test uses leftward from the
				// anchor.
				paddingArrayX[i] = Math.round((2 * i + 1) * raster) * dxStep;
			}
			for (int i = 0; i < 3; i++) {
				paddingArrayY[i] = Math.round((2 * i + 1) * raster) * dyStep;
			}
			for (float yPos = minY; yPos < maxY; yPos += step) {
				// Logical (x, y) becomes a linear pixel index through the step sizes and origin
				// offset of the source image.
				int yIndex = (int)yPos * dyStep + orig;
				next:
				for (float xPos = minX; xPos < maxX; xPos += step) {
					int index = (int)xPos * dxStep + yIndex;
					// vertical test : c1
					int borderIndex = index + paddingArrayY[0];
					int centerValue = cfaImage.getMonochromePixel(borderIndex);
					if (cfaImage.getMonochromePixel(borderIndex - padY) - centerValue <= deltaBrightness) {
						continue;
					}
					if (cfaImage.getMonochromePixel(borderIndex + padY) - centerValue <= deltaBrightness) {
						continue;
					}

					// vertical test : c2
					int borderIndex2 = index + paddingArrayY[1];
					int centerValue2 = cfaImage.getMonochromePixel(borderIndex2);
					if (cfaImage.getMonochromePixel(borderIndex2 - padY) - centerValue2 <= deltaBrightness) {
						continue;
					}
					if (cfaImage.getMonochromePixel(borderIndex2 + padY) - centerValue2 <= deltaBrightness) {
						continue;
					}

					// horizontal test : c3, compared with the c1 value
					borderIndex = index + paddingArrayY[0] + padX;
					if (cfaImage.getMonochromePixel(borderIndex - padY) - centerValue <= deltaBrightness){
						continue;
					}
					if (cfaImage.getMonochromePixel(borderIndex) - centerValue <= deltaBrightness){
						continue;
					}
					if (cfaImage.getMonochromePixel(borderIndex + padY) - centerValue <= deltaBrightness) {
						continue;
					}

					// horizontal test : c6, compared with the c2 value
					borderIndex2 = index + paddingArrayY[1] + padX;
					if (cfaImage.getMonochromePixel(borderIndex2 - padY) - centerValue2 <= deltaBrightness) {
						continue;
					}
					if (cfaImage.getMonochromePixel(borderIndex2) - centerValue2 <= deltaBrightness) {
						continue;
					}
					if (cfaImage.getMonochromePixel(borderIndex2 + padY) - centerValue2 <= deltaBrightness) {
						continue;
					}

					// L3
					for (int i = 0; i < 3; i++) {
						// Top row: the pixels 1, 3 and 5 modules left of the anchor must be dark,
						// with lighter pixels above them and one module to each side; these tests
						// allow a difference exactly equal to deltaBrightness, unlike the strict
						// tests above.
						borderIndex = index - paddingArrayX[i];
						centerValue = cfaImage.getMonochromePixel(borderIndex);
						if (cfaImage.getMonochromePixel(borderIndex - padX - padY) - centerValue < deltaBrightness) {
							continue next;
						}
						if (cfaImage.getMonochromePixel(borderIndex - padY) - centerValue < deltaBrightness) {
							continue next;
						}
						if (cfaImage.getMonochromePixel(borderIndex + padX - padY) - centerValue < deltaBrightness) {
							continue next;
						}
						if (cfaImage.getMonochromePixel(borderIndex - padX) - centerValue < deltaBrightness) {
							continue next;
						}
						if (cfaImage.getMonochromePixel(borderIndex + padX) - centerValue < deltaBrightness) {
							continue next;
						}
					}
					clockVec.add(new float[] {xPos, yPos, raster, 0});
				}
			}
		}
		return clockVec;
	}

	// L candidates; each entry holds {xpos, ypos, raster size, 0}
	public Vector<float[]> getLCandidates(SourceImage sourceImage, float minRaster, float maxRaster, SourceImage cfaImage, int deltaBrightness) {
		// Each entry is {x, y, raster, 0} for the bottom-left module of a solid L five modules
		// long in each direction.
		Vector<float[]> Lvec = new Vector<float[]>();
		int[] xArr = new int[5];
		int[] yArr = new int[5];
		int dxStep = sourceImage.getDxStep();
		int dyStep = sourceImage.getDyStep();
		int orig = sourceImage.getOriginOffset();
		IDimension dim = sourceImage.getLogicSize();
		int imgWidth = dim.width;
		int imgHeight = dim.height;

		// Try all the expected rasters
		for (float raster = minRaster; raster <= maxRaster; raster *= 1.1f) {
			float step = raster / 4;
			if (step < 1.0f) {
				step = 1.0f;
			}
			// The anchor leaves room for the full code width to the right and the full height
			// above it.
			int minX = Math.round(raster);
			int maxX = imgWidth - Math.round(params.getCodeColumns() * raster);
			int minY = Math.round(params.getCodeRows() * raster);
			int maxY = imgHeight - Math.round(raster);
			// dyRot is built from dxStep, so it moves one module along x; dxRot moves one module
			// along y.
			int dyRot = Math.round(raster) * dxStep;
			int dxRot = Math.round(raster) * dyStep;
			for (int i = 0; i < 5; i++) {
				xArr[i] = Math.round(i * raster) * dxStep;
			}
			for (int i = 0; i < 5; i++) {
				yArr[i] = Math.round(i * raster) * dyStep;
			}
			for (float yPos = minY; yPos < maxY; yPos += step) {
				int yIndex = (int)yPos * dyStep + orig;
				next:
				for (float xPos = minX; xPos < maxX; xPos += step) {
					int index = (int)xPos * dxStep + yIndex;

					// Check L5 vertical
					for (int i = 0; i < 5; i++) {
						// Going up five modules from the anchor, each pixel must be darker than
						// the three pixels to its left (up-left, left, down-left).
						int padder = index - yArr[i];
						int centerValue = cfaImage.getMonochromePixel(padder);
						if (cfaImage.getMonochromePixel(padder - dyRot - dxRot) - centerValue < deltaBrightness) {
							continue next;
						}
						if (cfaImage.getMonochromePixel(padder - dyRot) - centerValue < deltaBrightness) {
							continue next;
						}
						if (cfaImage.getMonochromePixel(padder - dyRot + dxRot) - centerValue < deltaBrightness) {
							continue next;
						}
					}

					// Check L5 horizontal
					for (int i = 0; i < 5; i++) {
						// Going right five modules, each pixel must be darker than the three
						// pixels below it.
						int padder = index + xArr[i];
						int centerValue = cfaImage.getMonochromePixel(padder);
						if (cfaImage.getMonochromePixel(padder + dxRot - dyRot) - centerValue < deltaBrightness) {
							continue next;
						}
						if (cfaImage.getMonochromePixel(padder + dxRot) - centerValue < deltaBrightness) {
							continue next;
						}
						if (cfaImage.getMonochromePixel(padder + dxRot + dyRot) - centerValue < deltaBrightness) {
							continue next;
						}
					}
					
					Lvec.add(new float[] {xPos, yPos, raster, 0});
				}
			}
		}
		return Lvec;
	}

	// Top left corner candidates inside the rectangle spanned by (x1, y1) and (x2, y2)
	protected Vector<float[]> getTopLeftCandidates(SourceImage sourceImage, float x1, float y1, float x2, float y2, float minRaster, float maxRaster, SourceImage cfaImage, int deltaBrightness) {
		// Each entry is {x, y, raster, 0} for a dark top-left module found inside the given
		// window.
		Vector<float[]> cornerVec = new Vector<float[]>();
		int[] xArr = new int[2];
		int[] yArr = new int[5];
		int dxStep = sourceImage.getDxStep();
		int dyStep = sourceImage.getDyStep();
		int orig = sourceImage.getOriginOffset();
		IDimension dim = sourceImage.getLogicSize();
		int imgWidth = dim.width;
		int imgHeight = dim.height;

		// Try all the expected rasters
		for (float raster = minRaster; raster <= maxRaster; raster *= 1.1f) {
			float step = raster / 4;
			if (step < 1.0f) {
				step = 1.0f;
			}
			// The window is ordered and clamped to the image; only the anchor is kept inside it,
			// while neighbour reads reach one module beyond it.
			int minX = 0 < Math.min(x1, x2) ? (int) Math.min(x1, x2) : 0;
			int maxX = imgWidth > Math.max(x1, x2) ? (int) Math.max(x1, x2) : imgWidth;
			int minY = 0 < Math.min(y1, y2) ? (int) Math.min(y1, y2) : 0;
			int maxY = imgHeight > Math.max(y1, y2) ? (int) Math.max(y1, y2) : imgHeight;
			int padX = Math.round(raster) * dxStep;
			int padY = Math.round(raster) * dyStep;
			for (int i = 0; i < 5; i++) {
				yArr[i] = Math.round(i * raster) * dyStep;
			}
			for (int i = 0; i < 2; i++) {
				// Offsets of 0 and 2 modules, which are the dark top-row modules checked to the
				// right.
				xArr[i] = Math.round(i * 2 * raster) * dxStep;
			}
			for (float yPos = minY; yPos < maxY; yPos += step) {
				int yIndex = (int)yPos * dyStep + orig;
				next:
				for (float xPos = minX; xPos < maxX; xPos += step) {
					int index = (int)xPos * dxStep + yIndex;

					// Left side, going down: bright on the left
					for (int i = 0; i < 5; i++) {
						// Five modules down the left edge must be dark, each with lighter pixels
						// in the column to its left.
						int padder = index + yArr[i];
						int centerValue = cfaImage.getMonochromePixel(padder);
						int leftIndex = padder - padX;
						if (cfaImage.getMonochromePixel(leftIndex - padY) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(leftIndex) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(leftIndex + padY) - centerValue < deltaBrightness) {
							continue next;
						}
					}

					// Top side, going right: bright around and above
					for (int i = 0; i < 2; i++) {
						// At 0 and 2 modules right, the module is dark, with light pixels to its
						// left, up-left and above.
						int padder = index + xArr[i];
						int centerValue = cfaImage.getMonochromePixel(padder);
						int leftIndex = padder - padX;
						if (cfaImage.getMonochromePixel(leftIndex) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(leftIndex - padY) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(padder - padY) - centerValue < deltaBrightness) {
							continue next;
						}
						// The pixels to the upper right and to the right must be light too, which
						// gives a light-dark alternation along the top row.
						int rightIndex = padder + padX;
						if (cfaImage.getMonochromePixel(rightIndex - padY) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(rightIndex) - centerValue < deltaBrightness) {
							continue next;
						}
					}

					cornerVec.add(new float[] {xPos, yPos, raster, 0});
				}
			}
		}
		return cornerVec;
	}

	// Bottom right corner candidates inside the rectangle spanned by (x1, y1) and (x2, y2)
	protected Vector<float[]> getBottomRightCandidates(SourceImage sourceImage, float x1, float y1, float x2, float y2, float minRaster, float maxRaster, SourceImage cfaImage, int deltaBrightness) {
		// Each entry is {x, y, raster, 0} for a dark bottom-right module inside the window,
		// clamped the same way as in the top-left search.
		Vector<float[]> cornerVec = new Vector<float[]>();
		int[] yArr = new int[2];
		int[] xArr = new int[5];
		int dxStep = sourceImage.getDxStep();
		int dyStep = sourceImage.getDyStep();
		int orig = sourceImage.getOriginOffset();
		IDimension dim = sourceImage.getLogicSize();
		int imgWidth = dim.width;
		int imgHeight = dim.height;

		// Try all the expected rasters
		for (float raster = minRaster; raster <= maxRaster; raster *= 1.1f) {
			float step = raster / 4;
			if (step < 1.0f) {
				step = 1.0f;
			}
			int minX = 0 < Math.min(x1, x2) ? (int) Math.min(x1, x2) : 0;
			int maxX = imgWidth > Math.max(x1, x2) ? (int) Math.max(x1, x2) : imgWidth;
			int minY = 0 < Math.min(y1, y2) ? (int) Math.min(y1, y2) : 0;
			int maxY = imgHeight > Math.max(y1, y2) ? (int) Math.max(y1, y2) : imgHeight;
			int padX = Math.round(raster) * dxStep;
			int padY = Math.round(raster) * dyStep;
			for (int i = 0; i < 5; i++) {
				xArr[i] = Math.round(i * raster) * dxStep;
			}
			for (int i = 0; i < 2; i++) {
				// Offsets of 0 and 2 modules upward along the right edge.
				yArr[i] = Math.round(i * 2 * raster) * dyStep;
			}
			for (float yPos = minY; yPos < maxY; yPos += step) {
				int yIndex = (int)yPos * dyStep + orig;
				next:
				for (float xPos = minX; xPos < maxX; xPos += step) {
					int index = (int)xPos * dxStep + yIndex;

					// Right side, going up: bright above, on the right and below
					for (int i = 0; i < 2; i++) {
						// At 0 and 2 modules up, the module must be darker than the pixels above
						// it, below it and in the column to its right, which gives an alternating
						// right edge.
						int padder = index - yArr[i];
						int centerValue = cfaImage.getMonochromePixel(padder);
						if (cfaImage.getMonochromePixel(padder - padY) - centerValue < deltaBrightness) {
							continue next;
						}
						int rightIndex = padder + padX;
						if (cfaImage.getMonochromePixel(rightIndex - padY) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(rightIndex) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(rightIndex + padY) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(padder + padY) - centerValue < deltaBrightness) {
							continue next;
						}
					}

					// Bottom side, going left: bright below
					for (int i = 0; i < 5; i++) {
						// Five modules to the left along the bottom edge must be dark, each with
						// three lighter pixels in the row below it.
						int padder = index - xArr[i];
						int centerValue = cfaImage.getMonochromePixel(padder);
						if (cfaImage.getMonochromePixel(padder - padX + padY) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(padder + padY) - centerValue < deltaBrightness
								|| cfaImage.getMonochromePixel(padder + padX + padY) - centerValue < deltaBrightness) {
							continue next;
						}
					}

					cornerVec.add(new float[] {xPos, yPos, raster, 0});
				}
			}
		}
		return cornerVec;
	}
	
}
