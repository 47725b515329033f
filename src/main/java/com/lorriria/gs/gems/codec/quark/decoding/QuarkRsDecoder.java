package com.lorriria.gs.gems.codec.quark.decoding;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.lorriria.gs.gems.codec.quark.common.QuarkCode;

/**
 * Reed-Solomon correction of the codewords read from a Quark: GF(256) codewords, data first, then
 * {@link QuarkCode#EC_PERCENTS} percent of them as error correction (6 + 6 for the 6x2 code).
 * The field and generator are zxing's QR code ones.
 */
public class QuarkRsDecoder {

	private final ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256);

	/**
	 * Returns the corrected data codewords, or null when the errors can't be corrected.
	 */
	public byte[] correctQuarkErrors(byte[] codewords) {
		// Integer division rounds down; the 12 codewords of the 6x2 code give 6 for error
		// correction.
		int ecCount = codewords.length * QuarkCode.EC_PERCENTS[0] / 100;
		int[] received = new int[codewords.length];
		for (int i = 0; i < codewords.length; i++) {
			// Masked to 0..255 because Java bytes are signed.
			received[i] = codewords[i] & 0xff;
		}
		try {
			// Corrects received in place, up to half of ecCount wrong codewords; beyond that it
			// throws.
			rsDecoder.decode(received, ecCount);
		} catch (ReedSolomonException e) {
			return null;
		}
		// Data comes first, so the corrected data is the leading length - ecCount codewords.
		byte[] data = new byte[codewords.length - ecCount];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) received[i];
		}
		return data;
	}
}
