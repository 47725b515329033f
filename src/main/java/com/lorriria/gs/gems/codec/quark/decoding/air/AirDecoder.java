package com.lorriria.gs.gems.codec.quark.decoding.air;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.IntRgb24SourceImage;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.decoding.DebugMap;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderResult;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkRsDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.ReedSolomonResult;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

/**
 * Decoder for Air encoder.
 */
public class AirDecoder extends QuarkDecoder {

	// Locator definition
	static final int LOCATOR_ANGLE_STEPS = 12; // number of angle steps for rough angle normalization:
											   // 12 steps of 7.5 degrees each

	int[] locatorOffsets = null;
	static final int[][] LOCATOR_BITS = new int[][]{
			{2, 0, 2, 1},
			{3, 0, 3, 1},
			{5, 2, 4, 2},
			{5, 3, 4, 3},
			{3, 5, 3, 4},
			{2, 5, 2, 4},
			{0, 3, 1, 3},
			{0, 2, 1, 2},
			{1, 1, 2, 2},
			{4, 1, 3, 2},
			{4, 4, 3, 3},
			{1, 4, 2, 3}
	};


	static final int[][] ATOM_BITS = new int[][]{
			{0, 0, 1, 1},
			{3, 0, 2, 1},
			{3, 3, 2, 2},
			{0, 3, 1, 2},
			{1, 0, 2, 0},
			{3, 1, 3, 2},
			{2, 3, 1, 3},
			{0, 2, 0, 1},
	};

	static float DECODING_RASTER = 4.0f;    // size of pixel cell (4: 4 pixels-a-bit)
	static int MIN_DROP_LEVEL = 100;        // drop should be brighter than this
	static int MIN_DROP_DELTA = 25;            // and this valued brighter than its neighbors at half the raster size distance

	static int INPUT_WIDTH = 320;        // input image width
	static int INPUT_HEIGHT = 240;        // input image height
	static int INPUT_SIZE = INPUT_WIDTH * INPUT_HEIGHT;    // input image size

	int DECODING_WIDTH = 0;            // raster width and height and size, for 1.0 scale factor, actual values
	int DECODING_HEIGHT = 0;        // depend on scale and are initialized by computeOffsets()
	int DECODING_SIZE = 0;

	static float locatorInterval;	// calculated after setting DECODING_RASTER
	static float maxInterval;

	static int maxValue, tableWidth, maxLocators;
	static int[][][] locationsTable;
	static {

		maxLocators = 0;
		locatorInterval = 16;
		maxInterval = locatorInterval * 4.5f;
		maxValue = (int) maxInterval;
		tableWidth = maxValue * 2 + 1;
		locationsTable = new int[tableWidth * tableWidth][9][2];
		for (int dy = -maxValue; dy <= maxValue; dy++) {
			for (int dx = -maxValue; dx <= maxValue; dx++) {
				for (int i = -4; i <= 4; i++) {
					locationsTable[(dy + maxValue) * tableWidth + dx + maxValue][i + 4][0] = Math.round(i * dx);
					locationsTable[(dy + maxValue) * tableWidth + dx + maxValue][i + 4][1] = Math.round(i * dy);
				}
			}
		}

	}
	static final QuarkRsDecoder decoder = new QuarkRsDecoder();
	DebugMap debugMap = null;
	int noLocator = 0;

	public AirDecoder(final QuarkDecoderParams params) {
		super(params);
	}


	void computeOffsets(float scale) {
		DECODING_WIDTH = Math.round(INPUT_WIDTH * DECODING_RASTER / scale);
		DECODING_HEIGHT = Math.round(INPUT_HEIGHT * DECODING_RASTER / scale);
		DECODING_SIZE = DECODING_WIDTH * DECODING_HEIGHT;

		int cnt = LOCATOR_BITS.length;
		float decodingRaster = DECODING_RASTER;
		locatorOffsets = new int[cnt * LOCATOR_ANGLE_STEPS * 2];
		float angle = 0.0f;
		for (int step = 0; step < LOCATOR_ANGLE_STEPS; step++) {
			for (int k = 0; k < cnt; k++) {
				// Subtracting 2.5 centres the 6x6 locator grid (cells 0..5) on its middle before
				// rotation.
				float startX = LOCATOR_BITS[k][0] - 2.5f;
				float startY = LOCATOR_BITS[k][1] - 2.5f;
				float endX = LOCATOR_BITS[k][2] - 2.5f;
				float endY = LOCATOR_BITS[k][3] - 2.5f;
				float[] rotatedStart = Toolkit.rotateByDegrees(startX, startY, angle);
				float[] rotatedEnd = Toolkit.rotateByDegrees(endX, endY, angle);
				// Offsets are relative to the candidate centre in the downscaled raster, so they
				// depend on DECODING_WIDTH and must be rebuilt whenever the scale changes.
				int startOffset = Math.round(rotatedStart[1] * decodingRaster) * DECODING_WIDTH +
						Math.round(rotatedStart[0] * decodingRaster);
				int endOffset = Math.round(rotatedEnd[1] * decodingRaster) * DECODING_WIDTH +
						Math.round(rotatedEnd[0] * decodingRaster);
				// Each angle step owns 2 * cnt entries: the first cnt are pair start offsets, the
				// next cnt the matching end offsets; harvestLocators reads them with the same
				// stride.
				int index = step * 2 * cnt + k;
				locatorOffsets[index] = startOffset;
				locatorOffsets[index + cnt] = endOffset;
			}
			// 90 / 12 gives 7.5 degree steps, covering a quarter turn; the locator pattern repeats
			// every 90 degrees, so no further angles are tried.
			angle += 90f / LOCATOR_ANGLE_STEPS;
		}
	}

	public AirDecoder() {
		this(null);
	}


	int[] getAtomOffsets(float angle) {
		int cnt = ATOM_BITS.length;
		float decodingRaster = DECODING_RASTER;

		int[] offsets = new int[cnt * 2];
		for (int k = 0; k < cnt; k++) {
			// Subtracting 1.5 centres the 4x4 atom grid (cells 0..3) on its middle before
			// rotation.
			float startX = ATOM_BITS[k][0] - 1.5f;
			float startY = ATOM_BITS[k][1] - 1.5f;
			float endX = ATOM_BITS[k][2] - 1.5f;
			float endY = ATOM_BITS[k][3] - 1.5f;
			float[] rotatedStart = Toolkit.rotateByDegrees(startX, startY, angle);
			float[] rotatedEnd = Toolkit.rotateByDegrees(endX, endY, angle);
			int startOffset = Math.round(rotatedStart[1] * decodingRaster) * DECODING_WIDTH +
					Math.round(rotatedStart[0] * decodingRaster);
			int endOffset = Math.round(rotatedEnd[1] * decodingRaster) * DECODING_WIDTH +
					Math.round(rotatedEnd[0] * decodingRaster);
			offsets[k] = startOffset;
			offsets[k + cnt] = endOffset;
		}
		return offsets;
	}

	/**
	 * Search the given boolean mask for locator candidates. Each locator is defined by it's center {@code X, Y}
	 * and rough tilt angle step (steps of 7.5 degrees)
	 * stored in integer number as: {@code (x << 20) | (y << 10) | angle }
	 *
	 * @param image raster to work with
	 * @param step  pixel raster step
	 * @param mask  boolean mask for skipping cells
	 * @return a set  of (x<<20)|(y<<10)|angle integers
	 */
	protected Vector<Integer> harvestLocators(final byte[] image, final int step, final byte[] mask) {
		Vector<Integer> result = new Vector<>();
		int bits = LOCATOR_BITS.length;
		int width = DECODING_WIDTH;
		int height = DECODING_HEIGHT;
		float raster = DECODING_RASTER;

		// The border of bitPerAtom * raster pixels keeps every rotated offset inside the image
		// array.
		float border = bitPerAtom * raster;
		int startBit = (int) border;
		int endX = (int) (width - border);
		int endY = (int) (height - border);

		for (int y = startBit; y < endY; y += step) {
			int imgLine = y * width;
			for (int x = startBit; x < endX; x += step) {
				int imgOffset = imgLine + x;

				// Only cells where the blurred drop mask is saturated at 0xFF are tested, which
				// keeps the angle loop off empty background.
				if ((mask[imgOffset] & 0xFF) < 0xFF)
					continue;

				for (int a = 0; a < LOCATOR_ANGLE_STEPS; a++) {
					int bn = 0;
					int max = 0;
					int min = 255;

					for (int b = 0; b < bits; b++) {
						int i = a * bits * 2 + b;
						int d1 = image[imgOffset + locatorOffsets[i]] & 0xFF;
						int d2 = image[imgOffset + locatorOffsets[i + bits]] & 0xFF;
						// min tracks the brighter cell of each pair, max the darker one
						if (d1 < d2) {
							if (d2 < min) {
								min = d2;
								// A brighter cell below 0x3c rejects this angle early as too dim
								// to be a locator.
								if (min < 0x3c) break;
							}
							if (d1 > max) max = d1;
							// Every pair must keep at least a 3-level gap between the darkest
							// "bright" cell and the brightest "dark" cell; one overlap rejects
							// this angle.
							if (max + 2 >= min)
								break;
						} else {
							if (d1 < min) {
								min = d1;
								if (min < 0x3c) break;
							}
							if (d2 > max) max = d2;
							if (max + 2 >= min) break;
						}
						bn++;
					}
					// Only a candidate whose all pairs passed is recorded, and one position may be
					// recorded for several angle steps.
					if (bn == bits) {
						// Packs one locator hit as x in bits 20 and up, y in bits 10..19, angle
						// step in bits 0..9; x and y must stay below 1024 or they spill into the
						// neighbouring field.
						int point = (x << 20) | (y << 10) | a;
						result.add(point);

						if (debugMap != null) {
							debugMap.setSingleAtomAt(x, y, a, 1);
						}
					}
				}
			}
		}

		return result;
	}


	/**
	 * Pick all the ink spots
	 *
	 * @param image raster to work with
	 * @return mask with 0xFF set at the detected drops
	 */
	protected byte[] harvestDrops(final byte[] image) {
		int width = DECODING_WIDTH;
		int height = DECODING_HEIGHT;
		float raster = DECODING_RASTER;

		byte[] data = new byte[width * height];

		float border = bitPerAtom * raster;
		int startBit = (int) border;
		int endX = (int) (width - border);
		int endY = (int) (height - border);

		int rasterHalf = Math.round(raster / 2);
		// offset0 and offset1 are the lower-right and upper-right diagonal neighbours; offset2 and
		// offset3 are subtracted below, so they mirror to the upper-right and lower-right again
		// rather than the left side.
		int offset0 = rasterHalf - rasterHalf * width;
		int offset1 = rasterHalf + rasterHalf * width;
		int offset2 = -rasterHalf - rasterHalf * width;
		int offset3 = -rasterHalf + rasterHalf * width;

		for (int y = startBit; y < endY; y++) {
			int yWidth = y * width;
			for (int x = startBit; x < endX; x++) {
				int index = yWidth + x;
				int val = image[index] & 0xFF;
				// A drop must be brighter than MIN_DROP_LEVEL and exceed each tested neighbour at
				// half a raster cell by more than MIN_DROP_DELTA; with raster 4 that distance is 2
				// pixels.
				if (val > MIN_DROP_LEVEL) {
					int min = val - MIN_DROP_DELTA;
					if (min > (image[index + offset0] & 0xFF) &&
							min > (image[index + offset1] & 0xFF) &&
							min > (image[index - offset2] & 0xFF) &&
							min > (image[index - offset3] & 0xFF)) {
						data[index] = (byte) 255;

						if (debugMap != null) {
							debugMap.setSingleAtomAt(x, y, 0, 0);
						}
					}
				}
			}
		}

		return data;
	}

	// accumulate oriented pixel offsets for bit X,Y=atomX,atomY at given angle
	protected void buildIndexes(int incX, float raster, int[] start, int[] end, float angle) {
		for (int i = 0; i < bitPerAtom; i++) {
			int attr = bitLocations[i];
			int attr2 = bitLocations[i] >> 16;
			// Each bitLocations entry packs a start cell in the low 16 bits and an end cell in the
			// high 16 bits, each as (x << 8) | y.
			float[] s = Toolkit.rotateByDegrees(((attr & 0xffff) >> 8 & 0xff) - 1.5f, (attr & 0xff) - 1.5f, angle);
			float[] e = Toolkit.rotateByDegrees(((attr2 & 0xffff) >> 8 & 0xff) - 1.5f, (attr2 & 0xff) - 1.5f, angle);
			start[i] = Math.round(s[1] * raster) * incX + Math.round(s[0] * raster);
			end[i] = Math.round(e[1] * raster) * incX + Math.round(e[0] * raster);
		}
	}

	/**
	 * group atoms into packets: {(packet position x<<20) | (packet position y<<10)}
	 *
	 * @param atoms set of integers: {(atom X coordinate<<20)|(atom Y coordinate<<10)}
	 * @return set of packets
	 */
	protected int[] packetize(int[] atoms) {
		Vector v = new Vector();
		float maxDistance = DECODING_RASTER / 2.0f;

		for (int atom : atoms) {
			int atomX = atom >> 20;
			// atomY is masked to bits 10..19, so atomX does not leak into it.
			int atomY = (atom >> 10) & 0x3FF;
			boolean collected = false;

			// can the new atom go into some of the existing packets?
			for (Object aV : v) {
				Packet p = (Packet) aV;
				// An atom joins every packet it falls inside, not only the first one.
				if (p.isInside(atomX, atomY, maxDistance)) {
					p.add(atomX, atomY);
					collected = true;
				}
			}
			if (!collected) {
				v.add(new Packet(atomX, atomY));
			}
		}

		int[] result = new int[v.size()];
		for (int i = 0; i < v.size(); i++) {
			Packet p = (Packet) v.elementAt(i);
			int x = Math.round(p.getX());
			int y = Math.round(p.getY());
			result[i] = (x << 20) | (y << 10);
		}
		return result;
	}


	/**
	 * Filter out locators that are not a part of the main scan line set.
	 *
	 * @param locatorIndexes input set of locator points
	 * @return filtered set of main locators
	 */
	Vector<Integer> locatorsFiltering(Vector<Integer> locatorIndexes) {
		Vector<Integer> bestResult = new Vector<>();
		float decodingRaster = DECODING_RASTER;
		// Pairs whose spacing is within half a locator interval of a multiple of locatorInterval
		// are accepted; with interval 16 that tolerance is 8 pixels.
		float maxDeltaToInterval = locatorInterval / 2.0f;
		float minRasterScore = decodingRaster / 2;

		boolean[] used = new boolean[9];

		// group locators by their angle: there should be at least 3 for each angle
		int[] angleCount = new int[LOCATOR_ANGLE_STEPS];
		for (int k = 0; k < locatorIndexes.size(); k++)
		{
			int p = locatorIndexes.elementAt(k);
			int a = (p & 0x3FF);
			angleCount[a]++;
		}

		int[][] byAngle = new int[LOCATOR_ANGLE_STEPS][];
		for (int i = 0; i < LOCATOR_ANGLE_STEPS; i++) byAngle[i] = new int[angleCount[i]];

		int[] index = new int[LOCATOR_ANGLE_STEPS];

		for (int k = 0; k < locatorIndexes.size(); k++)
		{
			int p = (locatorIndexes.elementAt(k));
			int a = p & 0x3FF;
			byAngle[a][index[a]++] = p;
		}

		for (int a = 0; a < LOCATOR_ANGLE_STEPS; a++)
		{
			int[] angleLocs = byAngle[a];
			// At least three locators with the same angle step are needed to confirm a line.
			if (angleLocs.length < 3) continue;
			for (int b = 0; b < angleLocs.length - 2; b++)
			{
				int locatorPoint = angleLocs[b];
				int lx = locatorPoint >> 20;
				int ly = (locatorPoint >> 10) & 0x3FF;

				for (int c = b + 1; c < angleLocs.length - 1; c++)
				{
					int otherLocatorIndex = angleLocs[c];
					int ox = otherLocatorIndex >> 20;
					int oy = (otherLocatorIndex >> 10) & 0x3FF;

					int dx = ox - lx;
					int dy = oy - ly;
					float minYAxisX1 = Toolkit.hypot(dx, dy);
					if (minYAxisX1 <= maxDeltaToInterval) continue;
					// locatorDiff is the distance to the nearest multiple of the interval: for a
					// spacing of 33, 33 % 16 = 1, so the diff becomes 1 and the pair passes.
					float locatorDiff = (locatorInterval - minYAxisX1 % locatorInterval);
					if (locatorDiff > maxDeltaToInterval) locatorDiff = minYAxisX1 % locatorInterval;
					if (locatorDiff >= minRasterScore) continue;

					float dist = minYAxisX1;
					// scale is never 0 here, since spacings at or below half an interval were
					// skipped above.
					int scale = Math.round(dist / locatorInterval);
					int locatorStepX = dx / scale;
					int locatorStepY = dy / scale;
					// build good expected locators raster vector
					int[][] vector = new int[9][2];

					for (int i = -4; i <= 4; i++) {
						vector[i + 4][0] = Math.round(i * locatorStepX);
						vector[i + 4][1] = Math.round(i * locatorStepY);
					}
					Arrays.fill(used, false);
					// Slot 4 is the reference locator itself at zero offset.
					used[4] = true;
					for (int i = 0; i < 9; i++) {
						int dx2 = dx - vector[i][0];
						int dy2 = dy - vector[i][1];
						float difference = Toolkit.hypot(dx2, dy2);
						if (difference < minRasterScore) used[i] = true;
					}
					// now check all other _locators from locatorIndexes
					int totalMatches = 2; // we already have two (A and B)
					for (int d = c + 1; d < angleLocs.length; d++) {
						int otherLocatorIndex2 = angleLocs[d];
						int ox2 = otherLocatorIndex2 >> 20;
						int oy2 = (otherLocatorIndex2 >> 10) & 0x3FF;
						for (int f = 0; f < 9; f++) {
							// skip in case of this vector point is already used
							if (used[f]) continue;
							// check a vector point for current locator
							int dx2 = ox2 - lx - vector[f][0];
							int dy2 = oy2 - ly - vector[f][1];
							float difference = Toolkit.hypot(dx2, dy2);
							if (difference < minRasterScore) {
								used[f] = true;
								totalMatches++;
							}
						}
					}

					if (totalMatches >= 3) {
						int a1 = 0;
						int a2 = 8;
						while (!used[a1]) a1++;
						while (!used[a2]) a2--;
						// Runs shorter than five slots are widened by one slot per side, and
						// shorter than four by one more, clamped to 0..8, but only used slots are
						// emitted.
						int min = a2 - a1 + 1;
						if (min < 5) {
							a1--;
							if (a1 < 0) a1 = 0;
							a2++;
							if (a2 > 8) a2 = 8;
						}
						if (min < 4) {
							a1--;
							if (a1 < 0) a1 = 0;
							a2++;
							if (a2 > 8) a2 = 8;
						}

						for (int i = a1; i <= a2; i++) {
							if (!used[i]) continue;

							int x = vector[i][0] + lx;
							int y = vector[i][1] + ly;
							// Result points switch packing to (x << 16) | y, so callers must
							// unpack with >>> 16 and & 0xFFFF, not the << 20 / << 10 layout of the
							// input.
							int pnt = (x << 16) | y;
							// Duplicates from overlapping pairs are dropped, so each point appears
							// once.
							if (bestResult.contains(pnt)) continue;
							bestResult.add(pnt);
							if (debugMap != null) {
								debugMap.setSingleAtomAt(x, y, 0, 2);
							}

						}
					}
				}
			}
		}

		return bestResult;
	}

	/**
	 * LinearFiltering - algorithm filters AIR locators using main scan line algorithm, collects machine code dots
	 * using periodic function maximizing algorithm. Returned result is all possible machine code dots for given line
	 *
	 * @param locatorsIndexes list of dots to be filtered
	 * @return list of code dot positions on both sides of the line
	 */
	Vector<FPoint> linearFiltering(final Line line, final Vector<Integer> locatorsIndexes) {
		Vector<Integer> locatorsIndexes2 = new Vector<>();
		for (int p1 : locatorsIndexes)
			if (line.distance(p1 >>> 16, p1 & 0xFFFF) < DECODING_RASTER / 2) locatorsIndexes2.add(p1);

		// got the main line for locatorIndexes
		Line line2 = Line.fromDotsCloud(locatorsIndexes2);
		Segment seg = line2.areaClip(DECODING_WIDTH, DECODING_HEIGHT);
		// minCode starts at the segment length and maxCode at -1 so the first column on the line
		// sets both.
		int minCode = (int) (seg.length);
		int cnt = minCode + 1;
		float[] codeRaster = new float[cnt];
		Arrays.fill(codeRaster, -1.0f);
		int maxCode = -1;

		// collect code points from the locatorsIndexes
		for (int p1 : locatorsIndexes2) {
			int x = p1 >>> 16;
			int y = p1 & 0xFFFF;
			float varLoc = line2.distance(x, y);
			if (varLoc < DECODING_RASTER / 2) {
				if (debugMap != null) {
					debugMap.setSingleAtomAt(x, y, 0, 3);
				}
				float axisDist = seg.distance(x, y);
				int column = Math.round(axisDist);
				codeRaster[column] = 2;
				if (column < minCode) minCode = column;
				if (column > maxCode) maxCode = column;
			}
		}

		// found interval of code bits
		float minPeriod = 1.0f * DECODING_RASTER, maxPeriod = 1.0f * DECODING_RASTER, bestScore = Float.MIN_VALUE, bestPeriod = 0;
		int bestOffset = 0;
		for (float period = minPeriod; period <= maxPeriod; period *= 1.02f) {
			float width = period * 4;
			int cnt2 = (int) (width) + cnt + 1;
			float[] f2 = new float[cnt2];
			for (int x = 0; x < f2.length; x++) {
				f2[x] = (float) Math.cos((float) (x * 2 * Math.PI / width));
				// Squaring while keeping the sign sharpens the cosine peaks so scoring favours
				// columns near a period maximum.
				f2[x] = f2[x] * Math.abs(f2[x]);
			}
			for (int offset = 0; offset < width; offset++) {
				float score = 0;
				for (int xx = 0; xx < cnt; xx++)
					score += codeRaster[xx] * f2[xx + offset];
				if (score > bestScore) {
					bestPeriod = period;
					bestOffset = offset;
					bestScore = score;
				}
			}
		}

		float step = 4 * bestPeriod;
		// Runs covering fewer than five code steps are widened by one step each side, and by
		// another if under four, mirroring the locator widening.
		int bits = Math.round((maxCode - minCode) / step) + 1;

		if (bits < 5) {
			minCode -= step;
			maxCode += step;
		}
		if (bits < 4)
		{
			minCode -= step;
			maxCode += step;
		}

		Vector<FPoint> result = new Vector<>();
		// Up to 30 steps are walked; only positions between minCode and maxCode, with half a step
		// margin, produce dots.
		for (int k = 0; k < 30; k++) {
			float x = k * step - bestOffset;
			if (x <= minCode - step / 2 || x >= maxCode + step / 2) continue;
			FPoint pnt = seg.getPoint(x);
			if (debugMap != null) {
				debugMap.setSingleAtomAt(Math.round(pnt.x), Math.round(pnt.y), 0, 4);

			}
			// Before the first kept column, one extra dot pair is emitted half a step earlier, so
			// dots come in pairs above and below the line.
			if (result.size() == 0) {
				float before = x - step / 2;
				FPoint pnt2 = seg.perpendicular(before, -bestPeriod * 2);
				result.add(pnt2);
				if (debugMap != null) {
					debugMap.setSingleAtomAt(Math.round(pnt2.x), Math.round(pnt2.y), 0, 5);
				}
				pnt2 = seg.perpendicular(before, bestPeriod * 2);
				result.add(pnt2);
				if (debugMap != null) {
					debugMap.setSingleAtomAt(Math.round(pnt2.x), Math.round(pnt2.y), 0, 5);
				}
			}
			float after = x + step / 2;
			FPoint pnt2 = seg.perpendicular(after, -bestPeriod * 2);
			result.add(pnt2);
			if (debugMap != null) {
				debugMap.setSingleAtomAt(Math.round(pnt2.x), Math.round(pnt2.y), 0, 5);
			}
			pnt2 = seg.perpendicular(after, bestPeriod * 2);
			result.add(pnt2);
			if (debugMap != null) {
				debugMap.setSingleAtomAt(Math.round(pnt2.x), Math.round(pnt2.y), 0, 5);
			}
		}
		return result;
	}


	int lockAtom(int coreX, int coreY, byte[] data, int[] offsets, int delta) {
		int bestCount = 0;
		int x0 = coreX;
		int y0 = coreY;
		// The atom centre is refined within a 5x5 window; ties keep the first best, and with no
		// score above 0 the rounded input point is kept.
		for (int y = -2; y <= 2; y++)
			for (int x = -2; x <= 2; x++) {
				int count = atomMatch(coreX + x, coreY + y, data, offsets, delta);
				if (count > bestCount) {

					bestCount = count;
					x0 = coreX + x;
					y0 = coreY + y;
				}
			}
		return (x0 << 16) | y0;
	}

	/**
	 * values from offset cells of layer
	 *
	 * @param atomPoint point to decode
	 * @param data      image
	 * @param offsets   LTR/RTL offsets
	 * @return byte representation of detected atom
	 */
	public int readAtom(FPoint atomPoint, final byte[] data, final int[] offsets, final int delta) {
		try {
			int key = lockAtom(Math.round(atomPoint.x), Math.round(atomPoint.y), data, offsets, delta);
			int x = key >>> 16;
			int y = key & 0x0FFFF;
			int atomValue = 0;
			for (int b = 0; b < 8; b++) {
				// Bits are shifted in from the top, so after 8 passes bit 0 holds the first offset
				// pair.
				atomValue = atomValue >>> 1;

				int pointCutOff = 0;
				for (int k1 = -1; k1 <= 1; k1++) {
					for (int k2 = -1; k2 <= 1; k2++) {

						int offset = (y + k1) * DECODING_WIDTH + x + k2;
						int x1 = data[offsets[b] + offset] & 0x00FF;
						int x2 = data[offsets[b + 8] + offset] & 0x00FF;
						// have + or - point here?
						if (x2 < x1) pointCutOff++;
					}
					// got point here?
					if (pointCutOff > 4) atomValue |= 0x80;
				}
			}

			return atomValue;
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * atome match in coordinations
	 *
	 * @param x      x coordinate
	 * @param y      y coordinate
	 * @param data   image
	 * @param offset vectors
	 * @param delta  number of pixels below bit presence level
	 * @return score
	 */
	public int atomMatch(int x, int y, byte[] data, int[] offset, int delta) {
		try {

			// collect pixel values form the vector set
			int[] min = new int[8];
			int[] max = new int[8];
			int xOffset = y * DECODING_WIDTH + x;

			for (int i = 0; i < 8; i++) {
				int x1 = data[offset[i] + xOffset] & 0x00FF;
				int x2 = data[offset[i + 8] + xOffset] & 0x00FF;

				if (x2 > x1) {
					max[i] = x2;
					min[i] = x1;
				} else {
					max[i] = x1;
					min[i] = x2;
				}
			}


			int score = 0;
			for (int i = 0; i < 8; i++) {
				int mx = max[i];
				for (int k = 0; k < 8; k++) {
					// Score counts pairs (i, k) where the bright side of pair i beats the dark
					// side of pair k by more than delta; the maximum is 64.
					if (mx > min[k] + delta) score++;
				}
			}
			return score;
		} catch (Exception ex) {
			return 0;
		}

	}


	int[][] getCodeBytes(final Line _code, final Vector<FPoint> dots, byte[] data, int delta) {
		int countDots = dots.size();
		int[][] codePoints = new int[2][countDots / 2];

		Segment code2 = _code.areaClip(DECODING_WIDTH, DECODING_HEIGHT);
		float angle = code2.getAngleDegrees();
		int[] offsets = getAtomOffsets(angle);

		for (int line = 0; line < 2; line++)
			for (int column = 0; column < countDots / 2; column++) {
				// Dots alternate between the two lines, so even indices are line 0 and odd indices
				// line 1.
				FPoint dot = dots.elementAt(2 * column + line);
				codePoints[line][column] = readAtom(dot, data, offsets, delta);
			}

		return codePoints;
	}

	/**
	 * Synchronized because the static Reed-Solomon decoder is shared by all instances.
	 */
	static synchronized byte[] correctErrors(byte[] data) {
		return decoder.correctQuarkErrors(data);
	}


	public ReedSolomonResult getCodeContent(final Line _code, final Vector<FPoint> dots, byte[] data) {
		int[][] packets = getCodeBytes(_code, dots, data, 25);

		// find and decode packets of Air code (converted to bytes in result packets variable)
		int detectionRange = packets[0].length - 6;
		for (int p = 0; p <= detectionRange; p++) {
			// try packet for descramble and RS correction
			byte[] line = new byte[12];
			for (int j = 0; j < 6; j++) // build line for processing by RS decoder
			{
				line[j] = (byte) packets[0][p + j];
				line[j + 6] = (byte) packets[1][p + j];
			}
			// try as it is
			byte[] result = correctErrors(line);
			if (result != null) {
				return new ReedSolomonResult(0, result, 50);
			}
			// build reversed line
			byte[] reversed = new byte[12];
			for (int j = 0; j < 12; j++)
			{
				reversed[j] = (byte) rotate180(line[11 - j] & 0xFF);
			}
			// try reverse line
			result = correctErrors(reversed);
			if (result != null) {
				return new ReedSolomonResult(0, result, 50);
			}

		}
		return new ReedSolomonResult(-1, null, 0);
	}


	/**
	 * Bit permutation for an atom rotated by 180 degrees: bits 5,4,7,6,1,0,3,2 move to positions 7
	 * through 0.
	 */
	static int rotate180(int b) {
		return ((b >> 5) & 1) << 7 |
				((b >> 4) & 1) << 6 |
				((b >> 7) & 1) << 5 |
				((b >> 6) & 1) << 4 |
				((b >> 1) & 1) << 3 |
				(b & 1) << 2 |
				((b >> 3) & 1) << 1 |
				((b >> 2) & 1);
	}

	@Override
	public QuarkDecoderResult doDecoding(final SourceImage image, IRect rect) {

		QuarkDecoderResult result = new QuarkDecoderResult(image);
		int[] img = (int[]) ((IntRgb24SourceImage) image).getSourceArray();
		int[] xaxb = Toolkit.irgbToxaxb(INPUT_SIZE, img);

		byte[] map = null;
		// The loop runs only once, at scale 5.6.
		for (float scale = 5.6f; scale <= 5.6f; scale += 0.2f) {
			try {
				computeOffsets(scale);
				int[] rs = Toolkit.xaxbDownScale3(INPUT_WIDTH, INPUT_HEIGHT, xaxb, DECODING_WIDTH, DECODING_HEIGHT);
				debugMap = new DebugMap(quarkCode, DECODING_WIDTH, DECODING_HEIGHT);

				byte[] rs1 = new byte[DECODING_SIZE];
				byte[] rs2 = new byte[DECODING_SIZE];
				for (int i = 0; i < DECODING_SIZE; i++) {
					int value = rs[i];
					// rs1 takes bits 16..23 and rs2 bits 0..7 of each downscaled value; rs2 is
					// tried only when rs1 gives no locators or no valid code.
					rs1[i] = (byte) ((value >> 16) & 0xff);
					rs2[i] = (byte) (value & 0xff);
				}

				map = harvestDrops(rs1);
				int blurSize = ((int) DECODING_RASTER) * 3;
				map = Toolkit.blur(blurSize, map, DECODING_WIDTH, DECODING_HEIGHT, 20);
				Vector<Integer> locatorIndexes = locatorsFiltering(harvestLocators(rs1, 1, map));
				if (locatorIndexes.size() == 0) {
					map = harvestDrops(rs2);
					map = Toolkit.blur(blurSize, map, DECODING_WIDTH, DECODING_HEIGHT, 20);
					locatorIndexes = locatorsFiltering(harvestLocators(rs2, 1, map));
				}

				if (locatorIndexes.size() == 0) {
					noLocator++;
				} else {
					Line _code = Line.fromDotsCloud(locatorIndexes);
					result.setCodeLine(_code);

					Vector<FPoint> dots = linearFiltering(_code, locatorIndexes);
					ReedSolomonResult actualResult = getCodeContent(_code, dots, rs1);
					if (actualResult.errors < 0) {
						actualResult = getCodeContent(_code, dots, rs2);
					}

					int result_status = actualResult.errors;
					byte[] result_data = actualResult.correctedData;

					if (result_status >= 0) {
						result.setCodeContentBytes(result_data);
						result.setDebugMap(debugMap);
						// On success the returned image is the blurred drop mask of the channel
						// that was searched last.
						result.setDecodedImage(SourceImage.newImage(ImageType.BYTE_8, DECODING_WIDTH, DECODING_HEIGHT, map, 20.0f));
						return result;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		result.setDebugMap(debugMap);
		result.setDecodedImage(SourceImage.newImage(ImageType.BYTE_8, DECODING_WIDTH, DECODING_HEIGHT, map, 20.0f));
		return result;
	}

	public byte[] decodeNirgbs(byte[][] images, float minScale, float maxScale) {
		// XAXB converted input frame (if any passed)
		int[] xaxb;
		xaxb = Toolkit.nirgbToXaxbs(INPUT_SIZE, images);

		// multiple scale decoding attempts
		for (float scale = minScale; scale <= maxScale; scale += 0.2f) {
			try {
				computeOffsets(scale);
				int[] rs = Toolkit.xaxbDownScale3(INPUT_WIDTH, INPUT_HEIGHT, xaxb, DECODING_WIDTH, DECODING_HEIGHT);
				debugMap = new DebugMap(quarkCode, DECODING_WIDTH, DECODING_HEIGHT);

				byte[] rs1 = new byte[DECODING_SIZE];
				byte[] rs2 = new byte[DECODING_SIZE];
				for (int i = 0; i < DECODING_SIZE; i++) {
					int value = rs[i];
					rs1[i] = (byte) ((value >> 16) & 0xff);
					rs2[i] = (byte) (value & 0xff);
				}

				byte[] mask = harvestDrops(rs1);
				int blurSize = ((int) DECODING_RASTER) * 3;
				mask = Toolkit.blur(blurSize, mask, DECODING_WIDTH, DECODING_HEIGHT, 20);
				Vector<Integer> locatorIndexes = locatorsFiltering(harvestLocators(rs1, 1, mask));
				if (locatorIndexes.size() == 0) {
					mask = harvestDrops(rs2);
					mask = Toolkit.blur(blurSize, mask, DECODING_WIDTH, DECODING_HEIGHT, 20);
					locatorIndexes = locatorsFiltering(harvestLocators(rs2, 1, mask));
				}

				if (locatorIndexes.size() == 0) {
					noLocator++;
				} else {
					Line _code = Line.fromDotsCloud(locatorIndexes);
					Vector<FPoint> dots = linearFiltering(_code, locatorIndexes);
					ReedSolomonResult actualResult = getCodeContent(_code, dots, rs1);
					if (actualResult.errors < 0) {
						actualResult = getCodeContent(_code, dots, rs2);
					}

					int result_status = actualResult.errors;
					byte[] result_data = actualResult.correctedData;

					if (result_status >= 0) {
						return result_data;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}


}
