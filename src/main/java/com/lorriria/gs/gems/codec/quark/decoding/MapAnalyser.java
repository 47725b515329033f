/*
 * Reads a grid of atom values out of an AtomMap and turns it into error-corrected bytes.
 * getCodeContent takes a grid origin from the map's best phase. For each filter mask and each of
 * three horizontal start offsets, it calls getBestBytes to sample one value per atom. A reading
 * with at most three unread atoms goes to the shared Reed-Solomon decoder, first as read and then
 * as an upside-down symbol through rotate180. The first successful correction is returned. The
 * caller's list is shared state: getBestBytes refills it on every reading, and adjustAtomCenters
 * later rewrites such a list against byte values.
 */
package com.lorriria.gs.gems.codec.quark.decoding;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IPoint;
import com.lorriria.gs.gems.codec.quark.common.QuarkCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tool for analysing the layers of the map of atom
 */
public class MapAnalyser {

	/**
	 * A reading counts only while at most this many atoms failed. getBestBytes stops at the fourth
	 * failure, and getCodeContent rejects any count above this.
	 */
	private static final float	DEFAULT_MAX_NR_NOT_READ_ATOMS	= 3;
	/**
	 * The noFilterCount arrays are sized to this plus one, so index 7 can carry the filter mask of
	 * the pass.
	 */
	private static final int	DEFAULT_MAX_NR_FILTERS			= 7;

	/**
	 * One decoder instance is shared by every caller, and correctErrors serializes access to it.
	 */
	final static QuarkRsDecoder	decoder							= new QuarkRsDecoder();

	private static int[]		correctionTable					= null;
	static {
		// Table of 16-bit values paired with their set-bit count, kept only for values without any set bit
		int val;
		int nr;
		int t;
		int i;
		List<Integer> list = new ArrayList<Integer>();
		for (val = 0; val < 65536; val++) {
			nr = 0;
			t = val;
			for (i = 0; i < 16; i++) {
				if ((t & 1) != 0) {
					nr++;
				}
				t = t >>> 1;
			}
			if (nr <= 0) {
				list.add(val);
				list.add(nr);
			}
		}
		correctionTable = new int[list.size()];
		for (i = 0; i < correctionTable.length; i++) {
			correctionTable[i] = list.get(i);
		}
	}

	/**
	 * Replaces each centre in list with map.adjustCenter applied to it and the matching byte
	 * value, 0 to 255 after masking. The list must hold at least bytes.length points or the array
	 * read fails. Points beyond bytes.length are dropped because the list is cleared first.
	 */
	static void adjustAtomCenters(List<FPoint> list, FPoint atomSize, AtomMap map, byte[] bytes, int delta) {
		FPoint pnts[] = new FPoint[list.size()];
		list.toArray(pnts);
		list.clear();
		for (int p = 0; p < bytes.length; p++) {
			list.add(map.adjustCenter(pnts[p], atomSize, bytes[p] & 0xff, delta));
		}
	}

	static byte[] getBestBytes(List<FPoint> list, int fx, int lastY, QuarkCode quarkCode, float offY, FPoint atomSize,
			AtomMap map, int fm, int[] noFilterCount) {
		// Returns rawCapacity bytes followed by one extra byte that holds the count of unread
		// atoms. list is refilled with one centre per sampled atom, or (0,0) for an unread one.
		byte[] result = new byte[quarkCode.getRawCapacity() + 1];
		float offX;
		long v;
		int atomIndex;
		byte errorCount = 0;
		atomIndex = 0;
		list.clear();
		// Counts are reset for each reading, and slot 7 records the filter mask so it travels with
		// the counts into the ReedSolomonResult.
		java.util.Arrays.fill(noFilterCount, 0);
		noFilterCount[7] = fm;
		for (int code_y = 0; code_y < quarkCode.getCodeAtomHeight(); code_y++) {
			// Reading stops once a fourth atom fails (4 > 3). The remaining bytes stay zero, and
			// the stored count of 4 makes the caller reject the reading.
			if (errorCount > DEFAULT_MAX_NR_NOT_READ_ATOMS) {
				break;
			}
			int iLastY = Math.round(lastY + code_y * offY);

			offX = fx;
			for (int code_x = 0; code_x < quarkCode.getCodeAtomWidth(); code_x++) {

				if (errorCount > DEFAULT_MAX_NR_NOT_READ_ATOMS) {
					break;
				}

				// A value of -1 means the map could not read an atom here; any other value is
				// stored by its low 8 bits.
				v = map.getValueAt(Math.round(offX), iLastY, atomSize, fm, noFilterCount);
				if (v != -1) {
					list.add(new FPoint(offX, iLastY));
					result[atomIndex++] = (byte) v;
				} else {
					list.add(new FPoint(0, 0));
					result[atomIndex++] = (byte) 0x55;// Pattern for bad atom: 01010101
					errorCount++;
				}
				offX = offX + offY;
			}
		}
		// The count always fits in a byte because it never exceeds 4.
		result[quarkCode.getRawCapacity()] = errorCount;
		return result;
	}

	/**
	 * Returns null when correction fails, which getCodeContent takes as a cue to try the next
	 * variant.
	 */
	public synchronized static byte[] correctErrors(byte[] errorInfoBytes) {
		return decoder.correctQuarkErrors(errorInfoBytes);

	}

	public static ReedSolomonResult getCodeContent(List<FPoint> list, // List for the centers of the atoms
			QuarkCode quarkCode,
			FPoint nkmSize, // atom size on screen(AtomMap)
			AtomMap map, int passCount, boolean xtryhard // for simplicity can be false
	) {
		float fx, fy;

		// fx is the horizontal shift tried on each side of the origin, and fy is the row step. For
		// example, an atom size of 4 with a module count of 4 gives 16.
		fx = nkmSize.x * quarkCode.getQuark().getModuleCount();
		fy = nkmSize.y * quarkCode.getQuark().getModuleCount();

		int rawCapacity = quarkCode.getRawCapacity();

		byte[] gp;
		byte[] bytes;
		byte[] rotated;
		byte[] corrected;
		// Only the first entry of bestPhase is used as the grid origin.
		IPoint b = map.bestPhase(nkmSize)[0];

		int[] noFilterCount = new int[DEFAULT_MAX_NR_FILTERS + 1];

		int rot;

		if (xtryhard) {
			if (b != null) {
				// Passes run with bits from -1 to passCount-1. The first pass uses mask 0xFF and
				// the later ones a single bit, so passCount 3 gives 0xFF, 1, 2, 4.
				for (int bits = -1; bits < passCount; bits++) {
					int filterMask;
					if (bits >= 0) {
						filterMask = 1 << bits;

					} else {
						filterMask = 0xFF;

					}
					// Tries the origin shifted one fx to the left, then unshifted, then one fx to
					// the right.
					for (int sx = -1; sx <= 1; sx++) {
						gp = getBestBytes(//
								list, // List of atom centres
								(int) (b.x + sx * fx), // init position for x axis
								b.y, // init position for y axis
								quarkCode, //
								fy, // step for move to next atom along y axis
								nkmSize, //
								map, //
								filterMask, noFilterCount);

						if (gp[rawCapacity] <= DEFAULT_MAX_NR_NOT_READ_ATOMS) {
							bytes = new byte[rawCapacity];
							for (int i = 0; i < rawCapacity; i++) {
								bytes[i] = gp[i];
							}

							corrected = correctErrors(bytes);
							if (corrected != null) {
								return new ReedSolomonResult(gp[rawCapacity], corrected, 50, noFilterCount);
							}

							// The second try treats the symbol as upside down: byte order is
							// reversed and each byte's bit pairs are swapped by rotate180.
							rotated = new byte[rawCapacity];
							for (int i = 0; i < rawCapacity; i++) {
								rotated[i] = (byte) rotate180(bytes[rawCapacity - 1 - i] & 0xff);
							}
							corrected = correctErrors(rotated);
							if (corrected != null) {
								return new ReedSolomonResult(gp[rawCapacity], corrected, 50, noFilterCount);
							}
						}

					}
				}
			}

		} else {
			// A negative x from bestPhase makes the map turn a quarter and search again, and the
			// bytes read are then mapped back below.
			if (b.x < 0) {
				map.rotate90();
				b = map.bestPhase(nkmSize)[0];
				rot = 90;
			} else {
				rot = 0;
			}
			if (b != null) {
				for (int bits = -1; bits < passCount; bits++) {
					int filterMask;
					if (bits >= 0) {
						filterMask = 1 << bits;

					} else {
						filterMask = 0xFF;
					}

					for (int sx = -1; sx <= 1; sx++) {
						gp = getBestBytes(//
								list, // List of atom centres
								(int) (b.x + sx * fx), // init position for x axis
								b.y, // init position for y axis
								quarkCode, //
								fy, // step for move to next atom along y axis
								nkmSize, //
								map, //
								filterMask, noFilterCount);

						if (gp[rawCapacity] <= DEFAULT_MAX_NR_NOT_READ_ATOMS) {
							bytes = new byte[rawCapacity];
							if (rot == 0) {
								for (int i = 0; i < rawCapacity; i++) {
									bytes[i] = gp[i];
								}
							} else {
								// Reverses byte order and permutes each byte's bits with rotate90.
								// Only bits 0 to 7 are read, so the byte's sign extension does not
								// matter.
								for (int i = 0; i < rawCapacity; i++) {
									bytes[i] = (byte) rotate90(gp[rawCapacity - 1 - i]);
								}
							}
							corrected = correctErrors(bytes);
							if (corrected != null) {
								return new ReedSolomonResult(gp[rawCapacity], corrected, 50, noFilterCount);
							}

							rotated = new byte[rawCapacity];
							for (int i = 0; i < rawCapacity; i++) {
								rotated[i] = (byte) rotate180(bytes[rawCapacity - 1 - i] & 0xff);
							}
							corrected = correctErrors(rotated);
							if (corrected != null) {
								return new ReedSolomonResult(gp[rawCapacity], corrected, 50, noFilterCount);
							}
						}

					}
				}
			}
		}

		// On failure the counts are cleared, and -1 with null bytes marks no result. list keeps
		// whatever the last getBestBytes call left in it.
		java.util.Arrays.fill(noFilterCount, 0);
		return new ReedSolomonResult(-1, null, 0, noFilterCount);
	}

	/**
	 * Treats the byte as four bit pairs (7-6, 5-4, 3-2, 1-0) and swaps the first two and the last
	 * two, keeping bit order within each pair. For example, 0xC0 becomes 0x30. Applying it twice
	 * gives the original.
	 */
	static int rotate180(int i) {
		return (((i >> 5) & 1) << 7) | (((i >> 4) & 1) << 6)
				| (((i >> 7) & 1) << 5) | (((i >> 6) & 1) << 4)
				| (((i >> 1) & 1) << 3) | (((i >> 0) & 1) << 2)
				| (((i >> 3) & 1) << 1) | (((i >> 2) & 1));
	}

	/**
	 * Rotates each nibble right by one bit, so bit 4 moves to 7 and bits 7-5 move to 6-4, and
	 * likewise in the low nibble. For example, 0x10 becomes 0x80. Four applications give the
	 * original.
	 */
	static int rotate90(int i) {
		return (((i >> 4) & 1) << 7) | (((i >> 7) & 1) << 6)
				| (((i >> 6) & 1) << 5) | (((i >> 5) & 1) << 4)
				| (((i >> 0) & 1) << 3) | (((i >> 3) & 1) << 2)
				| (((i >> 2) & 1) << 1) | (((i >> 1) & 1));
	}
}
