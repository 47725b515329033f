package com.lorriria.gs.gems.codec.quark.decoding;

import static org.junit.Assert.assertEquals;

import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Arrays;

import org.junit.Test;

public class QuarkDecoderTest {

	@Test
	public void harvestAtomsStoresEachPositionWhoseBitPairsAllKeepTheContrast() {
		QuarkDecoderParams params = new QuarkDecoderParams();
		params.setMinDetectionLevel(30);
		QuarkDecoder decoder = new QuarkDecoder(params) {
			@Override
			public QuarkDecoderResult doDecoding(SourceImage source, IRect areaOfInterest) {
				return null;
			}
		};
		// Columns alternate bright and dark; every bit pair compares a pixel with its right neighbour.
		byte[] pixels = new byte[20 * 20];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (byte) (i % 2 == 0 ? 200 : 50);
		}
		int[] here = new int[decoder.bitPerAtom];
		int[] right = new int[decoder.bitPerAtom];
		Arrays.fill(right, 1);
		AtomMap map = new AtomMap(decoder.quarkCode, new IDimension(20, 20), 1);

		decoder.harvestAtoms(SourceImage.newImage(ImageType.BYTE_8, 20, 20, pixels, 1), new IRect(0, 0, 20, 20), map, 1, here, right);

		// At an even column the right neighbour is darker, so each bit is 0; at an odd one each bit is 1.
		assertEquals(0, map.getValueForFilter(6, 6, 0));
		assertEquals(0xff & (0xff << (8 - decoder.bitPerAtom)), map.getValueForFilter(7, 6, 0));
		assertEquals(-1, map.getValueForFilter(0, 0, 0));
	}
}
