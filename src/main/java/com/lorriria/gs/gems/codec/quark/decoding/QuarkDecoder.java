/*
 * Provides a common decoding frame for Quark symbols plus factories that return the concrete
 * decoders. decode selects the monochrome channel named in the params, runs the subclass's
 * doDecoding and sets the elapsed time on the result. buildIndexes turns the quark's packed
 * bit-pair positions into pixel offsets from an atom centre. harvestAtoms and harvestAtoms2 use
 * those offset tables to test each candidate position and record the bit patterns found in an
 * AtomMap. The offset tables must therefore be built first, with the same atom size the harvest
 * uses.
 */
package com.lorriria.gs.gems.codec.quark.decoding;

import com.lorriria.gs.gems.codec.Decoder;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IPoint;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.common.DataQuark4;
import com.lorriria.gs.gems.codec.quark.common.Quark;
import com.lorriria.gs.gems.codec.quark.common.QuarkCode;
import com.lorriria.gs.gems.codec.quark.common.QuarkSymbology;
import com.lorriria.gs.gems.codec.quark.decoding.air.AirDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.phone.FilterSet;
import com.lorriria.gs.gems.codec.quark.decoding.phone.PhoneCapsQuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.phone.PhoneCapsQuarkDecoderOptions;
import com.lorriria.gs.gems.codec.quark.decoding.qc.QcColorCapsDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.qc.caps.QuarkQcCapsDecoder3;
import com.lorriria.gs.gems.codec.quark.decoding.qc.label.QuarkQcLabelDecoder;

/**
 * Base class of the Quark decoders, with factory methods for the concrete ones.
 *
 */
public abstract class QuarkDecoder implements Decoder {

	/**
	 * The anonymous class lets the name be read without a class literal; it yields this base
	 * class's name, never a subclass's.
	 */
	static final String CLASS_NAME = new Object() {
	}.getClass().getEnclosingClass().getName();

	// Decoding parameters
	protected QuarkCode quarkCode = QuarkSymbology.getByDescription(QuarkSymbology.getAvailableVersions()[0]);

	// Alphabet of the code
	protected Quark quark = new DataQuark4();

	/**
	 * Field initializers run in declaration order, so quark must stay declared above these.
	 */
	protected final int bitPerAtom = quark.getBitCount();
	protected final int atomDotsSize = 4;
	protected final int modulesPerRow = quark.getModuleCount();
	/**
	 * Holds the packed bit-pair positions taken from the quark in the constructor, which
	 * buildIndexes reads.
	 */
	protected final int[] bitLocations;
	protected QuarkDecoderParams params;

	public QuarkDecoder(QuarkDecoderParams params) {
		super();
		this.bitLocations = quark.getBitPairsXYLocations();
		this.params = params;
	}

	@Override
	public QuarkDecoderResult decode(SourceImage source, IRect areaOfInterest) {
		double startTime = System.currentTimeMillis();

		// Changes the source's selected channel as a side effect before decoding.
		source.selectMonochromeChannel(params.getDecodingChannel());

		QuarkDecoderResult result = this.doDecoding(source, areaOfInterest);
		double decodingTime = System.currentTimeMillis() - startTime;
		result.setDecodingTime(decodingTime);
		return result;
	}

	/**
	 * This is the routine call to run the decoding process.
	 */
	public abstract QuarkDecoderResult doDecoding(SourceImage source, IRect areaOfInterest);

	@Override
	public QuarkDecoderResult decode(SourceImage source, int x, int y, int dx, int dy) throws Exception {
		return this.decode(source, new IRect(new IPoint(x, y), new IDimension(dx, dy)));
	}

	/**
	 * Fills adIndex1 and adIndex2 with one signed pixel offset per bit, relative to an atom
	 * centre. Both arrays need at least bitPerAtom entries.
	 */
	protected void buildIndexes(SourceImage source,
			FPoint nkm, // atom size
			int[] adIndex1, // index 1
			int[] adIndex2) { // index 2
		int i;
		int upper;
		int dxStep = source.getDxStep();
		int dyStep = source.getDyStep();
		for (i = 0; i < this.bitPerAtom; i++) {
			// This local shadows the field. Each entry packs two points: the low 16 bits feed
			// adIndex1 and the high 16 bits feed adIndex2.
			int bitLocations = this.bitLocations[i];
			// Remove the least significant 16 bits, leaves only upper part
			upper = bitLocations >> 16;
			// Lower part: y in the low byte, x in the next byte
			adIndex1[i] = Math.round(((bitLocations & 0xff) - 1.5f) * nkm.y) * dyStep
					+ Math.round((((bitLocations & 0xffff) >> 8 & 0xff) - 1.5f) * nkm.x) * dxStep;
			// The arithmetic shift can bring in sign bits, which the byte masks discard.
			adIndex2[i] = Math.round(((upper & 0xff) - 1.5f) * nkm.y) * dyStep
					+ Math.round((((upper & 0xffff) >> 8 & 0xff) - 1.5f) * nkm.x) * dxStep;
		}
	}

	/**
	 * Lane-parallel version of the scan: each long in selected holds cnt 8-bit lanes, and all
	 * lanes are tested together. It scans with step st inside a border of three atom sizes, so
	 * width 100 with pnt.x 4 gives x from 12 to 87.
	 */
	protected void harvestAtoms2(AtomMap map, IDimension di,
			long[] selected, FPoint pnt, int[] adIndex1, int[] adIndex2, int st, int cnt) {
		// Create bit mask with repeating 8 bits and one bits at the high bit's position
		long mask2 = 0;
		long mask1 = 0;
		long xval = 0;

		for (int i = 0; i < cnt; i++) {
			// mask2 sets bit 0 of every lane, mask1 sets bit 7 and xval sets 127. min therefore
			// starts at 127 per lane and max at 0.
			mask2 |= 1L << (8 * i);
			mask1 |= 128L << (8 * i);
			xval |= 127L << (8 * i);
		}

		long bits = 0;
		long min = xval;
		long max = 0;
		long dif = 0;

		int x_last = di.width;
		int y_last = di.height;

		float cx = 3 * pnt.x;
		float cy = 3 * pnt.y;

		int xmin = (int) cx;
		int xmax = (int) (x_last - cx);
		int ymax = (int) (y_last - cy);

		int lx_ofs;
		int lx_pntr;
		int index;
		long p1;
		long p2;
		long dif1;
		long mask;
		long p3;
		long p4;
		long pdif1;
		long pdif1_mask;

		for (int y1 = (int) cy; y1 < ymax; y1 += st) {

			// selected is addressed row by row, with di.width entries per row.
			lx_ofs = y1 * x_last;

			nextX: for (int x1 = xmin; x1 < xmax; x1 += st) {
				lx_pntr = lx_ofs + x1;
				min = xval;
				max = dif = bits = 0;

				for (int i = 0; i < this.bitPerAtom; i++) {

					index = lx_pntr + adIndex2[i];
					p1 = selected[index];

					index = lx_pntr + adIndex1[i];
					p2 = selected[index];

					// Setting bit 7 before subtracting keeps each lane's result between 1 and 255
					// when lanes hold 0 to 127, so no borrow crosses lanes. Bit 7 then stays set
					// exactly where p1 >= p2.
					dif1 = (p1 | mask1) - p2;
					dif1 = dif1 & mask1;
					// Each comparison bit enters at bit 7 of its lane, and earlier bits move down
					// one place.
					bits = bits >>> 1 | dif1;

					// Spreads bit 7 down to bits 0-6, giving 0xFF in lanes where p1 >= p2.
					pdif1 = dif1 | (dif1 >>> 1);
					pdif1 = pdif1 | (pdif1 >>> 2);
					pdif1 = pdif1 | (pdif1 >>> 4);

					mask = ~pdif1;
					// p3 is the larger value of the pair in each lane, and p4 the smaller.
					p3 = (p1 & pdif1) | (p2 & mask);
					p4 = (p1 & mask) | (p2 & pdif1);

					pdif1_mask = ((p3 | mask1) - min) & mask1;
					pdif1_mask = pdif1_mask | (pdif1_mask >>> 1);
					pdif1_mask = pdif1_mask | (pdif1_mask >>> 2);
					pdif1_mask = pdif1_mask | (pdif1_mask >>> 4);

					// min becomes the lane-wise minimum of the larger values seen so far.
					min = (min & pdif1_mask) | (p3 & ~pdif1_mask);

					pdif1_mask = ((max | mask1) - p4) & mask1;
					pdif1_mask = pdif1_mask | (pdif1_mask >>> 1);
					pdif1_mask = pdif1_mask | (pdif1_mask >>> 2);
					pdif1_mask = pdif1_mask | (pdif1_mask >>> 4);

					// max becomes the lane-wise maximum of the smaller values seen so far.
					max = (max & pdif1_mask) | (p4 & ~pdif1_mask);

					// A lane keeps bit 7 only while min >= max + 1, that is, while min > max.
					dif = ((min | mask1) - (max + mask2)) & mask1;
					// no lane left with enough contrast: skip this position
					if (((dif & mask1) == 0)) {
						continue nextX;
					}
				}
				// dif marks the lanes that kept contrast across every pair.
				map.setAtomsAt(x1, y1, bits, dif, pnt);
			}
		}
	}

	/**
	 * Scans the area of interest for positions whose bit pairs keep a contrast of at least the minimum detection
	 * level.
	 */
	protected void harvestAtoms(SourceImage source,
			IRect areaOfInterest,
			AtomMap map,
			float singleAtomSize,
			int[] adIndex1, // index 1
			int[] adIndex2) { // index 2
		int px, px1, py, py1, px_last, px_last1, py_last, py_last1, x,
				level1, level2, level_min, level_max;
		long bits;

		int minimumDifference = params.getMinDetectionLevel();

		// For example, atom size 4 gives a margin of 1 + 6 = 7 pixels on every side, which is then
		// narrowed further to the area of interest.
		int margin = 1 + Math.round(1.5f * singleAtomSize);
		py_last = px_last = margin;

		IDimension di = source.getLogicSize();
		if (py_last < areaOfInterest.getFirstY()) {
			py_last = areaOfInterest.getFirstY();
		}
		if (px_last < areaOfInterest.getFirstX()) {
			px_last = areaOfInterest.getFirstX();
		}
		py_last1 = di.height - 1 - margin;
		px_last1 = di.width - 1 - margin;
		if (py_last1 > areaOfInterest.getLastY()) {
			py_last1 = areaOfInterest.getLastY();
		}
		if (px_last1 > areaOfInterest.getLastX()) {
			px_last1 = areaOfInterest.getLastX();
		}

		int px1Indx;
		int px2Indx;

		px1Indx = adIndex2[0];
		px2Indx = adIndex1[0];

		int dxStep = source.getDxStep();
		int dyStep = source.getDyStep();
		int originOffset = source.getOriginOffset();
		// The upper bounds py_last1 and px_last1 are exclusive.
		for (py = py_last; py < py_last1; py++) {
			// py1 and px1 form the pixel address that the offset tables are relative to.
			py1 = py * dyStep + originOffset;

			for (px = px_last; px < px_last1; px++) {
				px1 = px * dxStep + py1;

				level1 = source.getMonochromePixel(px1 + px1Indx);
				level2 = source.getMonochromePixel(px1 + px2Indx);

				// The first pair decides whether a position is tried at all.
				if (Math.abs(level1 - level2) < minimumDifference) {
					continue;
				} else {
					// level_min tracks the lowest brighter value and level_max the highest darker
					// value across pairs.
					if (level1 > level2) {
						level_min = level1;
						level_max = level2;
					} else {
						level_min = level2;
						level_max = level1;
					}
				}
				// Each pair's bit comes in at the top and moves down, as harvestAtoms2 packs them.
				bits = level1 > level2 ? AtomMap.SIGN : 0;

				for (x = 1; x < this.bitPerAtom; x++) {

					level1 = source.getMonochromePixel(px1 + adIndex2[x]);
					level2 = source.getMonochromePixel(px1 + adIndex1[x]);
					if (Math.abs(level1 - level2) < minimumDifference) {
						break; // bit's not detected
					}
					bits = bits >>> 1 | (level1 > level2 ? AtomMap.SIGN : 0);

					if (level1 > level2) {
						if (level1 < level_min) {
							level_min = level1;
						}
						if (level2 > level_max) {
							level_max = level2;
						}
					} else {
						if (level2 < level_min) {
							level_min = level2;
						}
						if (level1 > level_max) {
							level_max = level1;
						}
					}

					// Rejects the position once the weakest bright level no longer exceeds the
					// strongest dark level by minimumDifference. With 20, pairs (200,50), (90,30),
					// (200,75) leave 75+20 >= 90, so the loop stops.
					if ((level_max + minimumDifference) >= level_min) {
						break;
					}
				}
				// Only a position that kept the contrast for every bit pair holds an atom.
				if (x == this.bitPerAtom) {
					map.setAtomsAt(px, py, bits, AtomMap.SIGN, new FPoint(singleAtomSize, singleAtomSize));
				}
			}
		}
	}

	/**
	 * Deprecated overload built from plain params; the other overload takes
	 * PhoneCapsQuarkDecoderOptions.
	 */
	@Deprecated
	public static QuarkDecoder createPhoneDecoder(QuarkDecoderParams params, FilterSet activeFilterSet) throws Exception {
		return new PhoneCapsQuarkDecoder(params, activeFilterSet);
	}

	public static QuarkDecoder createPhoneDecoder(PhoneCapsQuarkDecoderOptions options, FilterSet activeFilterSet) throws Exception {
		return new PhoneCapsQuarkDecoder(options, activeFilterSet);
	}

	/**
	 * Each factory builds a new decoder on every call.
	 */
	public static QuarkDecoder createQcLabelDecoder(QuarkDecoderParams params) throws Exception {
		return new QuarkQcLabelDecoder(params);
	}

	public static QuarkDecoder createQcCapsDecoder(QuarkDecoderParams params) throws Exception {
		return new QuarkQcCapsDecoder3(params);
	}

	public static QuarkDecoder createQcColorCapsDecoder(QuarkDecoderParams params) throws Exception {
		return new QcColorCapsDecoder(params);
	}

	public static QuarkDecoder createAirDecoder(QuarkDecoderParams params) throws Exception {
		return new AirDecoder(params);
	}

	public QuarkDecoderParams getParams() {
		return params;
	}
}
