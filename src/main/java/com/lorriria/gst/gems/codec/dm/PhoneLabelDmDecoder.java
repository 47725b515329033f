package com.lorriria.gst.gems.codec.dm;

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
import java.util.Enumeration;
import java.util.Vector;

class PhoneLabelDmDecoder extends DmDecoder {
	// ---------------------
	// --- Local Classes ---
	// ---------------------

	//---
	//--- Packet -- a local class to store/average clusters from clock/L/top-left/bottom-rght candidate lists
	//---
	class Packet {
		Packet(final float x, final float y, final float raster) {
			setMinMax(x, y);
			x0 = x;
			y0 = y;
			this.raster = raster;
			count = 1;
		}

		/**
		 * The third element of the array is the raster. Candidate arrays carry a fourth element
		 * that is not read here.
		 */
		Packet(final float[] pack) {
			setMinMax(pack[0], pack[1]);
			x0 = pack[0];
			y0 = pack[1];
			raster = pack[2];
			count = 1;
		}

		/**
		 * The bounds start at +/-1E6, so the first point always sets all four.
		 */
		void setMinMax(final float x, final float y) {
			if (x < minX)
				minX = x;
			if (x > maxX)
				maxX = x;
			if (y < minY)
				minY = y;
			if (y > maxY)
				maxY = y;
		}

		void add(final float[] pack) {
			setMinMax(pack[0], pack[1]);
			x0 += pack[0];
			y0 += pack[1];
			raster += pack[2];
			count += 1;
		}

		/**
		 * The radius is the candidate's own raster, not the packet's. A candidate is compared with
		 * the packet's current mean position, which moves as members are added.
		 */
		boolean isInside(final float[] pack) {
			final float xp = getX();
			final float yp = getY();
			final float dx = pack[0] - xp;
			final float dy = pack[1] - yp;
			final float rp = pack[2] * 1.0F;
			return dx * dx + dy * dy < rp * rp;
		}

		float getX() {
			return (x0 / count);
		}

		float getY() {
			return (y0 / count);
		}

		float getRaster() {
			return (raster / count);
		}

		int getCount() {
			return (count);
		}

		public FPoint getCoordinate() {
			return new FPoint(x0 / count, y0 / count);
		}

		private float minX = +1E6F;
		private float maxX = -1E6F;
		private float minY = +1E6F;
		private float maxY = -1E6F;

		private float x0;
		private float y0;
		private float raster;
		private int count;
	}

	// --------------------
	// ---  Parameters  ---
	// --------------------

	private static final float ANGLE_STEP = 0.5F;
	private static final int ANGLE_SIZE_360 = Math.round(360.0F / ANGLE_STEP);

	// --------------------
	// --- Static Data  ---
	// --------------------

	private static float[] sinus = new float[ANGLE_SIZE_360];
	private static float[] cosinus = new float[ANGLE_SIZE_360];

	static {
		// ---
		// --- Build sin/cosin tables
		// ---
		for (int angleIndex = 0; angleIndex < ANGLE_SIZE_360; angleIndex++) {
			final double angle = (angleIndex * ANGLE_STEP);
			final double radAngle = (angle * Math.PI) / 180.0;
			sinus[angleIndex] = (float) Math.sin(radAngle);
			cosinus[angleIndex] = (float) Math.cos(radAngle);
		}
	}

	// ---------------------
	// --- Local members ---
	// ---------------------

	protected int codeColumns;
	protected int codeRows;

	protected Decoder zxingDecoder = new Decoder();

	protected boolean qcMode;

	private float codeRatioAngle;

	public PhoneLabelDmDecoder(final DmDecoderParams params, final boolean qcMode) throws Exception {
		super(params);

		codeColumns = params.getCodeColumns();
		codeRows = params.getCodeRows();

		this.qcMode = qcMode;
		// QC mode places the corner search windows and the sampling mesh from the nominal code
		// size, so both counts must be non-zero.
		if (this.qcMode) {
			if (codeColumns == 0)
				throw new Exception("The number of columns of the code must be specified for a QC label decoder.");
			if (codeRows == 0)
				throw new Exception("The number of rows of the code must be specified for a QC label decoder.");
		}

		// ---
		// --- Compute code ratio angle (alpha) in degrees
		// ---
		codeRatioAngle = computeCodeRatioAngle(codeColumns, codeRows);

	}

	private int lastDecodingOrientationIndex = 0;

	// ----------------------
	// --- Local Methods  ---
	// ----------------------

	// --
	// -- sin/cos extension limited to avoid negative/big angle values
	// --

	private float sin(float angle) {
		// --- Shift to 0<=angle<720
		int index = Math.round((angle + 360.0F) / ANGLE_STEP);
		return (sinus[index % ANGLE_SIZE_360]);
	}

	private float cos(float angle) {
		// --- Shift to 0<=angle<720
		int index = Math.round((angle + 360.0F) / ANGLE_STEP);
		return (cosinus[index % ANGLE_SIZE_360]);
	}

	// --
	// -- Vector rotation of -deg degrees (!!)
	// --

	private float[] rotateByDegrees(final float x, final float y, final float deg) {
		// A zero rotation returns a copy of the input and skips the trigonometry and table
		// rounding.
		if (deg == 0.0F)
			return (new float[] {x, y});

		// The angle is measured with y negated, so an image y axis pointing down behaves like a
		// math y axis pointing up. The y sign is restored on the result.
		final float srcTheta = (float) (Math.atan2(-y, x) * 180.0 / Math.PI);
		final float radius = (float) Math.hypot(x, y);

		final float dstTheta = srcTheta + deg;

		final float[] result = new float[2];
		// Values come from the 0.5 degree tables, so the result angle is rounded to the nearest
		// half degree.
		result[0] = cos(dstTheta) * radius;
		result[1] = -sin(dstTheta) * radius;// (!!) revert y axis
		return (result);
	}

	// -- Compute the alpha angle of QC labels
	// --
	// -- The TopLeft/bottomRight coordinates are deduced from Clock and L using
	// -- nominal code size and geometry : the ideal L, clock and resulting
	// -- special corners lie along a same diagonal which orientation is related to
	// -- the ratio (number of rows)/(number of columns) [getCodeRatioAngle()].
	// -- For a given code size (# of rows and columns), the angle to retrieve
	// -- topLeft/bottomRight is the same so this angle is computed once and for all
	// -- [see constructor].
	// --
	// -- Here is a label with 4x3 codewords with the codeRatioAngle.
	// -- The quasi-rectilinear diagonal lies along the B-D axis.
	// --
	// -- .. .. .. .. .. A
	// -- .. . y . y . .
	// -- .. . x .R x L .
	// -- .. . y . y C .
	// -- .. .. .. .. .. B
	// -- D
	// --

	private float computeCodeRatioAngle(final int codeColumns, final int codeRows) {
		// ---
		// --- Compute the currentriate angle alpha (in degrees) starting
		// --- from Arctan(aspect ratio)
		// ---
		return ((float) ((Math.atan2((codeRows - 1) / 2.0f, (codeColumns - 1) / 2.0f) * 180.0) / Math.PI));

	}

	// --
	// -- Packetize candidate list
	// --

	protected Vector<Packet> packetize(final Vector<float[]> candidateList, final int npacket) {
		// ---
		// --- Average close elements (default ~ a radius 1 raster) in packet list
		// ---
		final Vector<Packet> packetList = new Vector<Packet>();
		// --- Loop on candidates list elements
		for (final Enumeration<float[]> itCandidate = candidateList.elements(); itCandidate.hasMoreElements();) {
			final float[] candidate = itCandidate.nextElement();
			boolean isInside = false;
			// --- Loop on packet list elements
			for (final Enumeration<Packet> itPacket = packetList.elements(); itPacket.hasMoreElements();) {
				final Packet packet = itPacket.nextElement();
				// --- Is inside packet area ?
				if (packet.isInside(candidate)) {
					// ---
					// --- Add/update packet with candidate
					// ---
					packet.add(candidate);
					isInside = true; // ---- exit after current loop

				} 

			}
			if (!isInside) {
				// --- Add new packet
				packetList.add(new Packet(candidate));
			}
		}

		// ---
		// --- sort packet list (most occurrence first)
		// ---
		final long[] packetSort = new long[packetList.size()];

		for (int iPack = 0; iPack < packetList.size(); iPack++) {
			final Packet packet = packetList.elementAt(iPack);
			/* Pack index and count in a long. index in low msw, count in high msw. */
			packetSort[iPack] = (((long) packet.getCount()) << 32) | (iPack);

		}
		Arrays.sort(packetSort);

		// ---
		// --- Pick up the "npacket" most visited packets and return the result
		// ---
		final Vector<Packet> result = new Vector<Packet>();
		int iPack = 0;
		// Asking for more packets than exist returns all of them. An empty candidate list returns
		// an empty result.
		if (npacket > packetList.size())
			iPack = packetList.size();
		else
			iPack = npacket;
		for (int i = 0; i < iPack; i++) {
			// This reads from the end of the sorted keys, so the most visited packets come first,
			// and on equal counts the later-created one wins. The int cast keeps only the low 32
			// bits, which hold the index.
			result.add(packetList.elementAt((int) (packetSort[packetSort.length - 1 - i])));
		}

		// ---
		// --- Return result
		// ---
		return (result);
	}

	// --
	// -- Return sampling coordinates
	// --

	protected float[] getSamplingCoordinates(final int columns, final int rows, final Packet packL, final Packet packTopLeft, final Packet packClock,
			final Packet packBottomRight) {
		// ---
		// --- Compute sampling coordinates using perspective transformation.
		// ---
		final float width = columns - 0.5F;
		final float height = rows - 0.5F;

		// ---
		// --- Get ideal (logical, without perspective deformation) mesh coordinates
		// ---
		float[] initial = new float[columns * rows * 2];
		for (int y = 0, pc = 0; y < rows; y++)
			for (int x = 0; x < columns; x++, pc += 2) {
				// Each module is sampled at its cell centre. Coordinates are stored interleaved as
				// x,y pairs in row-major order.
				initial[pc] = x + 0.5F;
				initial[pc + 1] = y + 0.5F;
			}

		// Corner mapping: the top-left centre goes to the top-left packet, the top-right to the
		// clock, the bottom-right to the bottom-right packet, and the bottom-left to L. Changing
		// this order changes which module each bit is read from.
		final PerspectiveTransform transformation = PerspectiveTransform.quadrilateralToQuadrilateral(0.5F, 0.5F, width, 0.5F, width, height, 0.5F, height, packTopLeft
				.getX(), packTopLeft.getY(), packClock.getX(), packClock.getY(), packBottomRight.getX(), packBottomRight.getY(), packL.getX(), packL.getY());
		transformation.transformPoints(initial);

		return (initial);
	}

	// ---------------------
	// --- Doing decode  ---
	// ---------------------

	/**
	 * Perform the actual decoding on the image.
	 * 
	 * @param image
	 * @return the location of finder patterns and decoding result
	 */

	@Override
	public DmDecoderResult doDecoding(final SourceImage image) {

		// ---
		// --- Allowed orientations
		// ---
		final EnumSet<Orientation> orientations = Orientation.CLOCKWISE_ALL;
		final Orientation[] orientationsValues = Orientation.values();

		// ---
		// --- Processing : Try all orientations, stop at first successful decoding.
		// ---
		DmDecoderResult result = null;
		final Orientation initialSelectedOrientation = image.getSelectedOrientation();
		for (int i = 0; i < orientationsValues.length; i++) {
			// The scan starts at the orientation of the last successful decode, so repeated images
			// of the same label usually succeed on the first try.
			final int idx = (lastDecodingOrientationIndex + i) % orientationsValues.length;
			final Orientation orientation = orientationsValues[idx];
			if (orientations.contains(orientation)) {
				result = doDecoding(image, orientation); // result is always non-null
				if (result.isSuccessfull()) {
					lastDecodingOrientationIndex = idx;
					// The image orientation is shared state and is switched on each attempt. It is
					// restored both on success and on failure.
					image.selectOrientation(initialSelectedOrientation); // restore initial image orientation
					return (result);
				}
			}
		}

		// --- Restore initial image orientation
		image.selectOrientation(initialSelectedOrientation);

		// If nothing decodes, this is the result from the last orientation tried. If no
		// orientation is allowed, it is null.
		return (result);
	}

	/**
	 * Perform the actual decoding on the image using specified orientation (0,90,180,270).
	 * 
	 * @param image
	 * @param orientation
	 * @return the location of finder patterns and decoding result
	 * 
	 *         !!! Attention !!! using class members is not allowed (multi-threading asynchronous calls) except if immutable like boolean flags.
	 */

	private DmDecoderResult doDecoding(final SourceImage image, final Orientation orientation) {

		// ---
		// --- Select orientation
		// ---
		image.selectOrientation(orientation);

		final DmDecoderResult result = new DmDecoderResult(image);

		result.setCodeSize(codeColumns, codeRows);

		try {
			// ---
			// --- Compute rectangle search limits
			// ---
			final float minRasterCurrent = params.getMinRaster() / image.getSubSampling();
			final float maxRasterCurrent = params.getMaxRaster() / image.getSubSampling();
			// --- QC mode uses fixed black/white levels
			final int blackLevel = qcMode ? 10 : image.getBlackLevel(params.getDecodingChannel());
			final int whiteLevel = qcMode ? 200 : image.getWhiteLevel(params.getDecodingChannel());

			final int dynamicMax = (whiteLevel - blackLevel);
			// Below a range of 16 the threshold would be 0, and every pixel pair would pass the
			// contrast probes.
			if (dynamicMax < 16) {
				// ---
				// --- Don't process low-level image
				// ---
				result.setDiagnostic("IMAGE DYNAMIC TOO LOW");

			} else {

				// ---
				// --- Compute threshold
				// ---
				final int threshold = dynamicMax / 16;
				result.setDiagnostic("OK");

				final Vector<float[]> candidateList = getClockCandidates(image, minRasterCurrent, maxRasterCurrent, image, threshold);
				// Too many hits means the contrast test barely filters anything. The search is
				// then skipped, since it nests per clock, L and corner candidate.
				if (candidateList.size() > 1000)
					result.setDiagnostic("IMAGE DYNAMIC TOO LOW (too many clock candidates)");

				else {
					// At most 10 clock positions are tried, most supported first. Each is recorded
					// as a locator, even when it leads nowhere.
					final Vector<Packet> packClockList = packetize(candidateList, 10);
					Vector locators = new Vector<FPoint>();
					result.setLocators(locators);
					if (packClockList.size() == 0)
						result.setDiagnostic("NO CLOCK CORNER FOUND");

					// ---
					// --- try all candidates in packet starting from the most visited
					// ---
					for (Enumeration<Packet> itClock = packClockList.elements(); itClock.hasMoreElements();) {
						final Packet packClock = itClock.nextElement();

						// The clock's mean kernel size is used as the search radius around every
						// derived corner.
						final float raster = packClock.getRaster();
						locators.add(image.toSrcCoordinate(packClock.getCoordinate()));

						// ---
						// --- L candidate search : need search area for kernel summit
						// --------------------------------------------- ________________
						// | . . . . . . . | |
						// | . k k k k k . | |<- kernel Width
						// | . k k k k k . | |
						// |_.___._________| |
						// |
						// |
						// |
						// |
						// | |
						// |_________________________|
						// ---
						final Vector<float[]> lCandidateList = getLCandidates(image, minRasterCurrent, maxRasterCurrent, image, threshold);

						// ---
						// --- Remove duplicated L candidates
						// ---
						final Vector<Packet> packLList = packetize(lCandidateList, 1);

						// ---
						// --- Loop on packet L list elements
						// ---
						if (packLList.size() == 0)
							result.setDiagnostic("NO L FOUND");

						for (Enumeration<Packet> itL = packLList.elements(); itL.hasMoreElements();) {
							final Packet packL = itL.nextElement();

							Vector topLeftCandidatesList = null;
							Vector topLeftPacketList = null;
							if (qcMode) {
								// ---
								// --- Top left corner candidates search
								// ---
								// ---------------
								// | .xOx. |
								// |kk.kk|
								// |:: |
								// | |
								// ---------------
								// ---
								// --- Compute area designator for a known raster (==> candidates search)
								// --- O == L summit
								// ---
								final float xTopLeftRec = packL.getX();
								// In QC mode the top-left corner is expected at L's x and the
								// clock's y, inside a window of one raster on each side.
								final float yTopLeftRec = packClock.getY();
								topLeftCandidatesList = getTopLeftCandidates(image, xTopLeftRec - raster, yTopLeftRec - raster, xTopLeftRec + raster, yTopLeftRec + raster,
										minRasterCurrent, maxRasterCurrent, image, threshold);

								// ---
								// --- Remove duplicated top-left corner candidates
								// ---
								topLeftPacketList = packetize(topLeftCandidatesList, 1);
								if (topLeftPacketList.size() == 0)
									result.setDiagnostic("NO TOP CORNER FOUND");
							} else {
								// Outside QC mode the derived corner is less certain, so the
								// window is twice the raster on each side.
								final float searchRasterScale = 2;
								// ---
								// --- Compute coordinates of ideal top left corner
								// ---
								final float[] topLeftCoords = getTopLeftCoordinates(packClock, packL);

								final float xTopLeftRec = topLeftCoords[0];
								final float yTopLeftRec = topLeftCoords[1];
								topLeftCandidatesList = getTopLeftCandidates(image, xTopLeftRec - raster * searchRasterScale, yTopLeftRec - raster * searchRasterScale,
										xTopLeftRec + raster * searchRasterScale, yTopLeftRec + raster * searchRasterScale, minRasterCurrent, maxRasterCurrent,
										image, threshold);

								// ---
								// --- Remove duplicated top-left corner candidates
								// ---
								topLeftPacketList = packetize(topLeftCandidatesList, 1);
								// The ideal computed corner is appended last. It is still tried
								// when no candidate is found near it, but only after the found
								// ones.
								topLeftPacketList.add((new Packet(xTopLeftRec, yTopLeftRec, packClock.getRaster())));
							}
							// ---
							// --- Loop on packet top-left coordinates list elements
							// ---

							for (Enumeration<Packet> itTopLeft = topLeftPacketList.elements(); itTopLeft.hasMoreElements();) {
								final Packet packTopLeft = itTopLeft.nextElement();

								// ---
								// --- Bottom-right corner candidates search
								// ---
								Vector bottomRightCandidatesList = null;
								Vector bottomRightPacketList = null;
								if (qcMode) {
									// ---------------
									// | .....|
									// | ..|
									// |:: |
									// |kkxo |
									// | . |
									// ---------------
									// ---
									// --- Compute area designator for a known raster (==> candidates search)
									// --- O == L summit
									// ---
									final float xBottomRightRec = packClock.getX();
									// In QC mode the bottom-right corner is expected at the
									// clock's x and L's y.
									final float yBottomRightRec = packL.getY();
									bottomRightCandidatesList = getBottomRightCandidates(image, xBottomRightRec - raster, yBottomRightRec - raster, xBottomRightRec + raster,
											yBottomRightRec + raster, minRasterCurrent, maxRasterCurrent, image, threshold);

									// ---
									// --- Remove duplicated bottom-right corner candidates
									// ---
									bottomRightPacketList = packetize(bottomRightCandidatesList, 1);
									if (bottomRightPacketList.size() == 0)
										result.setDiagnostic("NO BOTTOM CORNER FOUND");
								} else {
									final float searchRasterScale = 2;
									// ---
									// --- Compute coordinates of ideal bottom right corner
									// ---
									final float[] bottomRightCoords = getBottomRightCoordinates(packClock, packL);

									final float xBottomRightRec = bottomRightCoords[0];
									final float yBottomRightRec = bottomRightCoords[1];
									bottomRightCandidatesList = getBottomRightCandidates(image, xBottomRightRec - raster * searchRasterScale, yBottomRightRec - raster
											* searchRasterScale, xBottomRightRec + raster * searchRasterScale, yBottomRightRec + raster * searchRasterScale,
											minRasterCurrent, maxRasterCurrent, image, threshold);

									// ---
									// --- Remove duplicated bottom-right corner candidates
									// ---
									bottomRightPacketList = packetize(bottomRightCandidatesList, 3);
									bottomRightPacketList.add((new Packet(xBottomRightRec, yBottomRightRec, packClock.getRaster())));
								}
								// ---
								// --- Loop on packet bottom-right coordinates list elements
								// ---

								for (Enumeration<Packet> itBottomRight = bottomRightPacketList.elements(); itBottomRight.hasMoreElements();) {
									final Packet packBottomRight = itBottomRight.nextElement();

									// ---
									// --- Compute sampling coordinates using perspective transformation.
									// ---
									final float[] samplingCoordinates = getSamplingCoordinates(codeColumns, codeRows, packL, packTopLeft, packClock, packBottomRight);

									// ---
									// --- Add sampling coordinates to result object
									// ---
									result.setSamplingCoordinates(samplingCoordinates, image);

									// ---
									// --- Compute sampling threshold ---
									final float samplingRadius = packClock.getRaster(); // Get last best result
									// The threshold is recomputed for each corner combination,
									// because the mesh moves with the corners.
									final float threshold2 = getAverageLevel(codeColumns, codeRows, samplingCoordinates, samplingRadius, image);

									// ---
									// --- Decode the code using zxing lib
									// ---
									final BitMatrix bitMatrix = new BitMatrix(codeColumns, codeRows);
									for (int yCodeWord = 0; yCodeWord < codeRows; yCodeWord++)
										for (int xCodeWord = 0; xCodeWord < codeColumns; xCodeWord++) {
											// ---
											// --- Get current codeword reference switched coordinates
											// ---
											final int indexCurrentCodeWord = (yCodeWord * codeColumns + xCodeWord) * 2;
											final float xCodeWord0 = samplingCoordinates[indexCurrentCodeWord];
											final float yCodeWord0 = samplingCoordinates[indexCurrentCodeWord + 1];

											// ---
											// --- Get current codeword actual level
											// ---
											final float levelCodeWord = getAverageDot(xCodeWord0, yCodeWord0, samplingRadius, image);

											// ---
											// --- Set corresponding bit
											// ---
											if (levelCodeWord < threshold2)
												bitMatrix.set(xCodeWord, yCodeWord);
										}

									Vector corners = null;
									try {

										// The matrix is flattened row-major, with index = width *
										// y + x.
										final boolean[] matrix = new boolean[bitMatrix.getWidth() * bitMatrix.getHeight()];
										for (int y = 0; y < bitMatrix.getHeight(); y++)
											for (int x = 0; x < bitMatrix.getWidth(); x++) {
												matrix[bitMatrix.getWidth() * y + x] = bitMatrix.get(x, y);
											}
										result.setLogicalReadMatrix(matrix);

										// A decoding failure throws, and the catch below moves on
										// to the next corner combination.
										final DecoderResult zxingResult = zxingDecoder.decode(bitMatrix);

										if (zxingResult == null)
											continue;

										// ---
										// --- Add locators to result object
										// ---
										corners = new Vector<FPoint>();
										try {

											corners.add(image.toSrcCoordinate(packTopLeft.getCoordinate()));
											corners.add(image.toSrcCoordinate(packClock.getCoordinate()));
											corners.add(image.toSrcCoordinate(packL.getCoordinate()));
											corners.add(image.toSrcCoordinate(packBottomRight.getCoordinate()));

											result.setLocators(corners);

											// ---
											// --- It's OK, we got a result !! Finally...
											// ---
											result.setCodeContentBytes(zxingResult.getRawBytes());
											result.setCodeContentText(zxingResult.getText());
											result.setSymbologyVersion(getVersion(codeColumns, codeRows));

											// ---
											// --- Return a successfull result
											// ---
											return (result);
										} catch (Exception e) {

										}
									} catch (Exception e) {
										continue;
									}

									locators = corners;

								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ---
		// --- Return trash
		// ---
		return (result);
	}

	// --
	// -- Get "ideal" coordinates of top left original corner (derived from probes)
	// --

	protected float[] getTopLeftCoordinates(final Packet packClock, final Packet packL) {
		// ---
		// --- Compute middle of Clock/L
		// ---
		float xMiddleLClock = (packClock.getX() + packL.getX()) / 2;
		float yMiddleLClock = (packClock.getY() + packL.getY()) / 2;

		// ---
		// --- Dist(MiddleLClock,Top Left) = presumed diagonal length.
		// --- Apply 2 rotations of alpha/2 to L, centered on middle ====> top left corner coordinate
		// ---
		final float coeff = -2;
		// The L vector from the Clock/L midpoint is turned by -2 times alpha, keeping its length.
		// This follows the rule that L, the clock and the derived corners sit on circles about the
		// midpoint.
		final float[] topLeft = rotateByDegrees(packL.getX() - xMiddleLClock, packL.getY() - yMiddleLClock, codeRatioAngle * coeff);
		xMiddleLClock += topLeft[0];
		yMiddleLClock += topLeft[1];

		return (new float[] {xMiddleLClock, yMiddleLClock});
	}

	// --
	// -- Get "ideal" coordinates of bottom-right original corner (derived from probes)
	// --

	protected float[] getBottomRightCoordinates(final Packet packClock, final Packet packL) {
		// ---
		// --- Compute middle of Clock/L
		// ---
		float xMiddleLClock = (packClock.getX() + packL.getX()) / 2;
		float yMiddleLClock = (packClock.getY() + packL.getY()) / 2;

		// ---
		// --- Dist(MiddleLClock,Bottom Right) = presumed diagonal length.
		// --- Apply 2 rotations of alpha/2 to Clock, centered on middle ====> bottom right corner coordinate
		// ---
		final float coeff = -2;
		// The same construction is applied to the clock vector to reach the bottom-right corner.
		final float[] bottomRight = rotateByDegrees(packClock.getX() - xMiddleLClock, packClock.getY() - yMiddleLClock, codeRatioAngle * coeff);
		xMiddleLClock += bottomRight[0];
		yMiddleLClock += bottomRight[1];

		return (new float[] {xMiddleLClock, yMiddleLClock});
	}

	// -- Returns the average of the image levels in a square area
	// -- centered on the rounded given coordinates.
	// --

	protected float getAverageDot(final float xCenter, final float yCenter, final float radius, final SourceImage image) {
		float dotLevel = 0;
		float pixelcount = 0;

		// The window half-size is a quarter of the raster, truncated. A raster of 8 gives 2, so a
		// 5x5 window. A raster under 4 samples a single pixel.
		final int intRadius = (int) (radius / 4);
		final int xInt = Math.round(xCenter);
		final int yInt = Math.round(yCenter);

		final IDimension logicDim = image.getLogicSize();
		final int wi = logicDim.width;
		final int hi = logicDim.height;

		// ---
		// --- Compute sum neighbourhood levels and average
		// ---
		for (int i = xInt - intRadius; i <= xInt + intRadius; i++)
			if (i >= 0 && i < wi)
				for (int j = yInt - intRadius; j <= yInt + intRadius; j++)
					if (j >= 0 && j < hi) {
						final int dotlev = image.getXYMonochromePixel(i, j);
						dotLevel += dotlev;
						pixelcount++;
					}
		// Pixels outside the logical image are skipped. If none remain, the level is 0, which
		// reads as dark.
		return (pixelcount > 0 ? dotLevel / pixelcount : 0);

	}

	// --
	// -- Returns the threshold for the sampled levels for a given geometry
	// --

	protected float getAverageLevel(final int columns, final int rows, final float[] coords, final float dotSize, final SourceImage image) {
		// ---
		// --- Select the minimum and the maximum levels for white & black.
		// --- The average of these levels is the sampling threshold.
		// ---

		// ---
		// --- Min/Max optimized algorithm : take into account that all posible values are
		// --- either black (i%2==0) or white (i%2==1).
		// ---

		float minLevel = 1000000;
		float maxLevel = 0;

		// Only the first mesh row is read, one pair per column. It is expected to alternate, with
		// even columns feeding the maximum and odd columns the minimum.
		for (int i = 0; i < columns; i++) {
			final int indexCodeWord = (i * 2);
			final float xCodeWord = coords[indexCodeWord];
			final float yCodeWord = coords[indexCodeWord + 1];

			final float dotLevel = getAverageDot(xCodeWord, yCodeWord, dotSize, image);

			if ((i % 2) == 0) {

				if (dotLevel > maxLevel)
					maxLevel = dotLevel;
			} else

			if (dotLevel < minLevel)
				minLevel = dotLevel;
		}
		// This is the midpoint between the brightest even sample and the darkest odd sample. For
		// example, levels 200 and 40 give a threshold of 120.
		final float averageLevel = (maxLevel + minLevel) / 2;

		return (averageLevel);
	}

	// ---------------------
	// --- Clock Stuff   ---
	// ---------------------

	protected Vector<float[]> getClockCandidates(final SourceImage image, final float minKernelSize, final float maxKernelSize, final SourceImage image2, final int threshold2) {
		// ---
		// --- This routine scans the source image to extract every clock corner candidate.
		// --- The scan returns a list of coordinates each paired with the actual kernel size.
		// --- Since the method can detect weakly contrasted glitches, the list should be
		// --- filtered (canceling duplicates) but it isn't at this stage.
		// ---

		// ---
		// --- Accumulator
		// ---
		final Vector<float[]> candidateList = new Vector<float[]>();

		// ---
		// --- Offsets lookup tables (multiplied by dxStep to avoid it)
		// ---
		final int[] offsetXDotSize = new int[3]; // offsetXKernel[1..3]
		final int[] offsetYDotSize = new int[3]; // offsetYKernel[1..3]

		// ---
		// --- DxStep & offset
		// ---
		final int dxStep = image.getDxStep();
		final int dyStep = image.getDyStep();
		final int originX = image.getOriginOffset();

		// ---
		// --- Size dimension
		// ---
		final IDimension logicDim = image.getLogicSize();

		final int wi = logicDim.width;
		final int hi = logicDim.height;

		// ---
		// --- Process all scales from min to max using a factor 1.1
		// ---
		float currentKernelSize = minKernelSize;
		// Kernel sizes grow geometrically by 1.1, for example 4, 4.4, 4.84 and so on, up to
		// maxKernelSize. A minKernelSize of 0 or less never grows past its start.
		while (currentKernelSize <= maxKernelSize) {
			// ---
			// --- Compute scan steps and limits
			// ---
			float stepSize = currentKernelSize / 4; // --- Default scan step
			if (stepSize < 1)
				stepSize = 1;

			// ---
			// --- Compute scan limits
			// ---
			final int xMin = Math.round((params.getCodeColumns() - 1) * currentKernelSize);
			final int xMax = wi - Math.round(currentKernelSize);
			final int yMin = Math.round(currentKernelSize);
			final int yMax = hi - Math.round((params.getCodeRows() - 1) * currentKernelSize);

			// ---
			// --- YStep/XStep in memory matrix
			// ---
			final int dotScaleXStep = Math.round(currentKernelSize) * dxStep;
			final int dotScaleYStep = Math.round(currentKernelSize) * dyStep;

			// ---
			// --- Build offset table
			// ---
			for (int i = 0; i < 3; i++)
				offsetXDotSize[i] = Math.round(((2 * i + 1) * 1.0F) * currentKernelSize) * dxStep;

			for (int i = 0; i < 3; i++)
				offsetYDotSize[i] = Math.round(((2 * i + 1) * 1.0F) * currentKernelSize) * dyStep;

			// ---
			// --- Scanning image matrix
			// ---
			float y = yMin;

			while (y < yMax) {

				// ---
				// --- Get current y0 starting coordinate
				// ---
				final int currentPixelY = originX + (((int) y) * dyStep);

				float x = xMin;
				while (x < xMax) {

					// ---
					// --- Update current pix coordinate
					// ---
					final int currentPixel = currentPixelY + (((int) x) * dxStep);

					// ---
					// --- try to reject as fast as possible.....
					// --- Is camera reading current clock probes correctly ?
					// ---
					int dotPixel = currentPixel + offsetYDotSize[0];
					// Each probe must be darker than the pixels one kernel above and below by more
					// than the threshold. Any failure rejects the position at once, cheapest tests
					// first.
					final int levelPixel0 = image2.getMonochromePixel(dotPixel);
					if (image2.getMonochromePixel(dotPixel - dotScaleYStep) - levelPixel0 > threshold2)
						if (image2.getMonochromePixel(dotPixel + dotScaleYStep) - levelPixel0 > threshold2) {
							dotPixel = currentPixel + offsetYDotSize[1];
							final int levelPixel1 = image2.getMonochromePixel(dotPixel);
							if (image2.getMonochromePixel(dotPixel - dotScaleYStep) - levelPixel1 > threshold2)
								if (image2.getMonochromePixel(dotPixel + dotScaleYStep) - levelPixel1 > threshold2) {
									// --- Probes one kernel to the right, compared with the levels read above
									dotPixel = currentPixel + offsetYDotSize[0] + dotScaleXStep;
									// The pixels one kernel to the right must be lighter than the
									// levels read at the same rows.
									if (image2.getMonochromePixel(dotPixel - dotScaleYStep) - levelPixel0 > threshold2)
										if (image2.getMonochromePixel(dotPixel) - levelPixel0 > threshold2)
											if (image2.getMonochromePixel(dotPixel + dotScaleYStep) - levelPixel0 > threshold2) {
												dotPixel = currentPixel + offsetYDotSize[1] + dotScaleXStep;
												if (image2.getMonochromePixel(dotPixel - dotScaleYStep) - levelPixel1 > threshold2)
													if (image2.getMonochromePixel(dotPixel) - levelPixel1 > threshold2)
														if (image2.getMonochromePixel(dotPixel + dotScaleYStep) - levelPixel1 > threshold2) {
															// ---
															// --- Is camera reading inner corner probes correctly (XCheckerPeriod left)
															// ---
															int ok = 1;
															for (int i = 0; i < 3; i++) {
																// ---
																// --- Test kernel left (far)
																// ---
																dotPixel = currentPixel - offsetXDotSize[i];
																final int levelPixel = image2.getMonochromePixel(dotPixel);
																ok = 1;
																if (image2.getMonochromePixel(dotPixel - dotScaleXStep - dotScaleYStep) - levelPixel < threshold2
																		|| image2.getMonochromePixel(dotPixel - dotScaleYStep) - levelPixel < threshold2)
																	ok = 0;

																if (ok == 0)
																	break; // --- Reject since kernel must be present

																if (image2.getMonochromePixel(dotPixel + dotScaleXStep - dotScaleYStep) - levelPixel < threshold2
																		|| image2.getMonochromePixel(dotPixel - dotScaleXStep) - levelPixel < threshold2
																		|| image2.getMonochromePixel(dotPixel + dotScaleXStep) - levelPixel < threshold2)
																	ok = 0;

																if (ok == 0)
																	break; // --- Reject since kernel must be present

															}
															if (ok == 1) {
																// ---
																// --- Everything seems to be OK : we grab current pos !!
																// ---
																candidateList.add(new float[] {x, y, currentKernelSize, 0});
															}
														}
											}
								}
						}
					x += stepSize;
				}
				y += stepSize;
			}
			currentKernelSize *= 1.1F;
		}

		// ---
		// --- Return clock coordinates list
		// ---
		return (candidateList);

	}

	// ------------------
	// --- L Probes   ---
	// ------------------

	public Vector<float[]> getLCandidates(final SourceImage image, final float minKernelSize, final float maxKernelSize, final SourceImage image2, final int threshold2) {
		// ---
		// --- This routine scans the source image to extract every L corner candidate.
		// --- The scan returns a list of coordinates each paired with the actual kernel size.
		// --- Since the method can detect weakly constrasted glitches, the list should be
		// --- filtered (canceling duplicates) but it isn't at this stage
		// ---

		// ---
		// --- Accumulator
		// ---
		final Vector<float[]> candidateList = new Vector<float[]>();

		// ---
		// --- Offsets lookup tables (multiplied by dxStep/dyStep to avoid it)
		// ---
		final int[] offsetXDotSize = new int[5]; // offsetXKernel[1..5]
		final int[] offsetYDotSize = new int[5]; // offsetYKernel[1..5]

		// ---
		// --- DxStep & offset
		// ---
		final int dxStep = image.getDxStep();
		final int dyStep = image.getDyStep();
		final int originX = image.getOriginOffset();

		// ---
		// --- Size dimension
		// ---
		final IDimension logicDim = image.getLogicSize();

		final int wi = logicDim.width;
		final int hi = logicDim.height;

		// ---
		// --- Process all scales from min to max using a factor 1.1
		// ---
		float currentKernelSize = minKernelSize;
		while (currentKernelSize <= maxKernelSize) {
			// ---
			// --- Compute scan steps and limits
			// ---
			float stepSize = currentKernelSize / 4; // --- Default scan step
			if (stepSize < 1)
				stepSize = 1;

			// ---
			// --- Compute scan limits
			// ---
			final int xMin = Math.round(currentKernelSize);
			final int xMax = wi - Math.round(params.getCodeColumns() * currentKernelSize);
			final int yMin = Math.round(params.getCodeRows() * currentKernelSize);
			final int yMax = hi - Math.round(currentKernelSize);

			// ---
			// --- YStep/XStep in memory matrix
			// ---
			final int dotScaleXStep = Math.round(currentKernelSize) * dxStep;
			final int dotScaleYStep = Math.round(currentKernelSize) * dyStep;

			// ---
			// --- Build offset table (1st coordinate of the pair)
			// ---
			for (int i = 0; i < 5; i++)
				offsetXDotSize[i] = Math.round((i * 1.0F) * currentKernelSize) * dxStep;

			// ---
			// --- Build offset table (2nd coordinate of the pair)
			// ---
			for (int i = 0; i < 5; i++)
				offsetYDotSize[i] = Math.round((i * 1.0F) * currentKernelSize) * dyStep;

			// ---
			// --- Scanning image matrix
			// ---
			float y = yMin;

			while (y < yMax) {

				// ---
				// --- Get current y0 starting coordinate
				// ---
				final int currentPixelY = originX + (((int) y) * dyStep);

				float x = xMin;
				while (x < xMax) {

					// ---
					// --- Update current pix coordinate
					// ---
					final int currentPixel = currentPixelY + (((int) x) * dxStep);

					// ---
					// --- try to reject as fast as possible.....
					// --- Is camera reading current L probes correctly ?
					// ---
					int dotPixel = 0;
					int levelPixel = 0;

					boolean ok = true;

					for (int i = 0; i < 5; i++) {
						// Each probe along the vertical arm must be darker than the pixels one
						// kernel to its left.
						dotPixel = currentPixel - offsetYDotSize[i];
						levelPixel = image2.getMonochromePixel(dotPixel);
						ok = true;
						if (image2.getMonochromePixel(dotPixel - dotScaleXStep - dotScaleYStep) - levelPixel < threshold2
								|| image2.getMonochromePixel(dotPixel - dotScaleXStep) - levelPixel < threshold2
								|| image2.getMonochromePixel(dotPixel - dotScaleXStep + dotScaleYStep) - levelPixel < threshold2)
							ok = false;

						if (!ok)
							break; // --- Reject since kernel must be present

					}

					if (ok) {
						// ---
						// --- Is camera reading current L probes correctly ?
						// ---
						for (int i = 0; i < 5; i++) {
							// Each probe along the horizontal arm must be darker than the pixels
							// one kernel below it.
							dotPixel = currentPixel + offsetXDotSize[i];
							levelPixel = image2.getMonochromePixel(dotPixel);
							ok = true;
							if (image2.getMonochromePixel(dotPixel + dotScaleYStep - dotScaleXStep) - levelPixel < threshold2
									|| image2.getMonochromePixel(dotPixel + dotScaleYStep) - levelPixel < threshold2
									|| image2.getMonochromePixel(dotPixel + dotScaleYStep + dotScaleXStep) - levelPixel < threshold2)
								ok = false;

							if (!ok)
								break; // --- Reject since kernel must be present

						}
						if (ok) {
							// ---
							// --- If we're here, everything seems to be OK : we grab current pos !!
							// ---

							candidateList.add(new float[] {x, y, currentKernelSize, 0});

						}
					}
					x += stepSize;
				}
				y += stepSize;
			}
			currentKernelSize *= 1.1F;
		}

		// ---
		// --- Return L coordinates list
		// ---
		return (candidateList);

	}

	// ---------------------------
	// --- Top Left Corner Probes
	// ---------------------------

	protected Vector<float[]> getTopLeftCandidates(final SourceImage image, final float xTopLeftRec0, final float yTopLeftRec0, final float xTopLeftRec1,
			final float yTopLeftRec1, final float minKernelSize, final float maxKernelSize, final SourceImage image2, final int threshold2) {
		// ---
		// --- This routine scans the source image to extract every top left corner candidate.
		// --- The scan returns a list of coordinates each paired with the actual kernel size.
		// --- Since the method can detect weakly constrasted glitches, the list should be
		// --- filtered (canceling duplicates) but it isn't at this stage
		// ---

		// ---
		// --- Accumulator
		// ---
		final Vector<float[]> candidateList = new Vector<float[]>();

		// ---
		// --- Offsets lookup tables (multiplied by dxStep/dyStep to avoid it)
		// ---
		final int[] offsetXDotSize = new int[5];
		final int[] offsetYDotSize = new int[2];

		// ---
		// --- DxStep & offset
		// ---
		final int dxStep = image.getDxStep();
		final int dyStep = image.getDyStep();
		final int originX = image.getOriginOffset();

		// ---
		// --- Size dimension
		// ---
		final IDimension logicDim = image.getLogicSize();

		final int wi = logicDim.width;
		final int hi = logicDim.height;

		// ---
		// --- Process all scales from min to max using a factor 1.1
		// ---
		float currentKernelSize = minKernelSize;
		while (currentKernelSize <= maxKernelSize) {
			// ---
			// --- Compute scan steps and limits
			// ---
			float stepSize = currentKernelSize / 4; // --- Default scan step
			if (stepSize < 1)
				stepSize = 1;

			// ---
			// --- Compute scan limits
			// ---
			int xMin = 0;
			// The scan box is the given window clipped to the image. Its limits are truncated to
			// ints, so a window partly outside the image scans only the part inside.
			if (xMin < Math.min(xTopLeftRec0, xTopLeftRec1))
				xMin = (int) Math.min(xTopLeftRec0, xTopLeftRec1);
			int xMax = wi;
			if (xMax > Math.max(xTopLeftRec0, xTopLeftRec1))
				xMax = (int) Math.max(xTopLeftRec0, xTopLeftRec1);
			int yMin = 0;
			if (yMin < Math.min(yTopLeftRec0, yTopLeftRec1))
				yMin = (int) Math.min(yTopLeftRec0, yTopLeftRec1);
			int yMax = hi;
			if (yMax > Math.max(yTopLeftRec0, yTopLeftRec1))
				yMax = (int) Math.max(yTopLeftRec0, yTopLeftRec1);

			// ---
			// --- YStep&XStep in memory matrix
			// ---
			final int dotScaleXStep = Math.round(currentKernelSize) * dxStep;
			final int dotScaleYStep = Math.round(currentKernelSize) * dyStep;

			// ---
			// --- Build offset table (1st coordinate of the pair)
			// ---
			for (int i = 0; i < 5; i++)
				offsetXDotSize[i] = Math.round((i * 1.0F) * currentKernelSize) * dyStep;

			// ---
			// --- Build offset table (2nd coordinate of the pair)
			// ---
			for (int i = 0; i < 2; i++)
				offsetYDotSize[i] = Math.round((2 * i * 1.0F) * currentKernelSize) * dxStep;

			// ---
			// --- Scanning image matrix
			// ---
			float y = yMin;

			while (y < yMax) {
				// ---
				// --- Get current y0 starting coordinate
				// ---
				final int currentPixelY = originX + (((int) y) * dyStep);

				float x = xMin;
				while (x < xMax) {
					// ---
					// --- Update current pix coordinate
					// ---
					final int currentPixel = currentPixelY + (((int) x) * dxStep);

					// ---
					// --- try to reject as fast as possible.....
					// --- Is camera reading current L probes correctly ?
					// ---
					int dotPixel = 0;
					int levelPixel = 0;
					boolean ok = true;

					for (int i = 0; i < 5; i++) {
						dotPixel = currentPixel + offsetXDotSize[i];
						levelPixel = image2.getMonochromePixel(dotPixel);
						ok = true;

						if (image2.getMonochromePixel(dotPixel - dotScaleXStep - dotScaleYStep) - levelPixel < threshold2
								|| image2.getMonochromePixel(dotPixel - dotScaleXStep) - levelPixel < threshold2
								|| image2.getMonochromePixel(dotPixel - dotScaleXStep + dotScaleYStep) - levelPixel < threshold2)
							ok = false;

						if (!ok)
							break; // --- Reject since kernel must be present

					}
					if (ok) {
						// ---
						// --- Is camera reading current L probes correctly ?
						// ---
						for (int i = 0; i < 2; i++) {
							dotPixel = currentPixel + offsetYDotSize[i];
							levelPixel = image2.getMonochromePixel(dotPixel);
							ok = true;
							if (image2.getMonochromePixel(dotPixel - dotScaleXStep) - levelPixel < threshold2
									|| image2.getMonochromePixel(dotPixel - dotScaleXStep - dotScaleYStep) - levelPixel < threshold2
									|| image2.getMonochromePixel(dotPixel - dotScaleYStep) - levelPixel < threshold2)
								ok = false;

							if (!ok)
								break; // --- Reject since kernel must be present

							if (image2.getMonochromePixel(dotPixel + dotScaleXStep - dotScaleYStep) - levelPixel < threshold2
									|| image2.getMonochromePixel(dotPixel + dotScaleXStep) - levelPixel < threshold2)
								ok = false;

							if (!ok)
								break; // --- Reject since kernel must be present

						}
						if (ok) {
							// ---
							// --- Everything seems to be OK : we grab current pos !!
							// ---
							candidateList.add(new float[] {x, y, currentKernelSize, 0});

						}
					}
					x += stepSize;
				}
				y += stepSize;
			}
			currentKernelSize *= 1.1F;
		}

		// ---
		// --- Return top left coordinates list
		// ---
		return (candidateList);

	}

	// --------------------------------
	// --- Botton-right Corner Probes
	// --------------------------------

	protected Vector<float[]> getBottomRightCandidates(final SourceImage image, final float xBottomRightRec0, final float yBottomRightRec0, final float xBottomRightRec1,
			final float yBottomRightRec1, final float minKernelSize, final float maxKernelSize, final SourceImage image2, final int threshold2) {
		// ---
		// --- This routine scans the source image to extract every bottom right corner candidate.
		// --- The scan returns a list of coordinates each paired with the actual kernel size.
		// --- Since the method can detect weakly constrasted glitches, the list should be
		// --- filtered (canceling duplicates) but it isn't at this stage
		// ---

		// ---
		// --- Accumulator
		// ---
		final Vector<float[]> candidateList = new Vector<float[]>();

		// ---
		// --- Offsets lookup tables (multiplied by dxStep/dyStep to avoid it)
		// ---
		final int[] offsetXDotSize = new int[5];
		final int[] offsetYDotSize = new int[2];

		// ---
		// --- DxStep & offset
		// ---
		final int dxStep = image.getDxStep();
		final int dyStep = image.getDyStep();
		final int originX = image.getOriginOffset();

		// ---
		// --- Size dimension
		// ---
		final IDimension logicDim = image.getLogicSize();

		final int wi = logicDim.width;
		final int hi = logicDim.height;

		// ---
		// --- Process all scales from min to max using a factor 1.1
		// ---
		float currentKernelSize = minKernelSize;
		while (currentKernelSize <= maxKernelSize) {
			// ---
			// --- Compute scan steps and limits
			// ---
			float stepSize = currentKernelSize / 4; // --- Default scan step
			if (stepSize < 1)
				stepSize = 1;

			// ---
			// --- Compute scan limits
			// ---
			int xMin = 0;
			if (xMin < Math.min(xBottomRightRec0, xBottomRightRec1))
				xMin = (int) Math.min(xBottomRightRec0, xBottomRightRec1);
			int xMax = wi;
			if (xMax > Math.max(xBottomRightRec0, xBottomRightRec1))
				xMax = (int) Math.max(xBottomRightRec0, xBottomRightRec1);
			int yMin = 0;
			if (yMin < Math.min(yBottomRightRec0, yBottomRightRec1))
				yMin = (int) Math.min(yBottomRightRec0, yBottomRightRec1);
			int yMax = hi;
			if (yMax > Math.max(yBottomRightRec0, yBottomRightRec1))
				yMax = (int) Math.max(yBottomRightRec0, yBottomRightRec1);

			// ---
			// --- YStep&XStep in memory matrix
			// ---
			final int dotScaleXStep = Math.round(currentKernelSize) * dxStep;
			final int dotScaleYStep = Math.round(currentKernelSize) * dyStep;

			// ---
			// --- Build offset table (1st coordinate of the pair)
			// ---
			for (int i = 0; i < 5; i++)
				offsetXDotSize[i] = Math.round((i * 1.0F) * currentKernelSize) * dxStep;

			// ---
			// --- Build offset table (2nd coordinate of the pair)
			// ---
			for (int i = 0; i < 2; i++)
				offsetYDotSize[i] = Math.round((2 * i * 1.0F) * currentKernelSize) * dyStep;

			// ---
			// --- Scanning image matrix
			// ---
			float y = yMin;
			while (y < yMax) {
				// ---
				// --- Get current y0 starting coordinate
				// ---
				final int currentPixelY = originX + (((int) y) * dyStep);

				float x = xMin;
				while (x < xMax) {
				
					final int currentPixel = currentPixelY + (((int) x) * dxStep);

					// ---
					// --- try to reject as fast as possible.....
					// --- Is camera reading current L probes correctly ?
					// ---
					int dotPixel = 0;
					int levelPixel = 0;

					boolean ok = true;
					for (int i = 0; i < 2; i++) {
						dotPixel = currentPixel - offsetYDotSize[i];
						levelPixel = image2.getMonochromePixel(dotPixel);

						ok = true;

						// The pixel one kernel above must be lighter than the probe. This is
						// tested before the four neighbours to the right and below.
						if (image2.getMonochromePixel(dotPixel - dotScaleYStep) - levelPixel < threshold2)
							ok = false;

						if (!ok)
							break; // --- Reject since kernel must be present

						if (image2.getMonochromePixel(dotPixel + dotScaleXStep - dotScaleYStep) - levelPixel < threshold2
								|| image2.getMonochromePixel(dotPixel + dotScaleXStep) - levelPixel < threshold2
								|| image2.getMonochromePixel(dotPixel + dotScaleXStep + dotScaleYStep) - levelPixel < threshold2
								|| image2.getMonochromePixel(dotPixel + dotScaleYStep) - levelPixel < threshold2)
							ok = false;

						if (!ok)
							break; // --- Reject since kernel must be present

					}

					if (ok) {
			
						for (int i = 0; i < 5; i++) {
							// Each probe along the arm must be darker than the three pixels one
							// kernel below it.
							dotPixel = currentPixel - offsetXDotSize[i];
							levelPixel = image2.getMonochromePixel(dotPixel);
					
							ok = true;
							if (image2.getMonochromePixel(dotPixel - dotScaleXStep + dotScaleYStep) - levelPixel < threshold2
									|| image2.getMonochromePixel(dotPixel + dotScaleYStep) - levelPixel < threshold2
									|| image2.getMonochromePixel(dotPixel + dotScaleXStep + dotScaleYStep) - levelPixel < threshold2)
								ok = false;

							if (!ok)
								break; // --- Reject since kernel must be present

						}
						if (ok) {
							// ---
							// --- Everything seems to be OK : we grab current pos !!
							// ---

							candidateList.add(new float[] {x, y, currentKernelSize, 0});

						}
					}
		
					x += stepSize;
				}
				y += stepSize;

			}
			currentKernelSize *= 1.1F;
		}

		// ---
		// --- Return bottom right coordinates list
		// ---
		return (candidateList);

	}


}
