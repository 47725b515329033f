package com.lorriria.gs.gems.codec.quark.decoding.qc.label;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.decoding.AtomMap;
import com.lorriria.gs.gems.codec.quark.decoding.MapAnalyser;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderResult;
import com.lorriria.gs.gems.codec.quark.decoding.ReedSolomonResult;

import java.util.Vector;

/**
 * Decodes a Quark printed on a label, from a monochrome image taken on a QC line: the grey level
 * is the only filter, the angles run from the minimum to the maximum angle of the parameters in
 * 5 degree steps, the rasters from the minimum to the maximum raster, 6 percent apart. The first
 * Reed-Solomon success wins.
 */
public class QuarkQcLabelDecoder extends QuarkDecoder {

	private static final int ANGLE_STEP = 5;
	private static final float RASTER_FACTOR = 1.06f;

	public QuarkQcLabelDecoder(QuarkDecoderParams params) {
		super(params);
	}

	@Override
	public QuarkDecoderResult doDecoding(SourceImage source, IRect areaOfInterest) {
		QuarkDecoderResult result = new QuarkDecoderResult(source);
		SourceImage longImage = makeGreyLongImage(source);
		// Both ends are inclusive when reached: -10 to 10 tries -10, -5, 0, 5 and 10; a span that
		// isn't a multiple of 5 stops short of the maximum.
		for (int angle = params.getMinAngle(); angle <= params.getMaxAngle(); angle += ANGLE_STEP) {
			if (decodeAtAngle(longImage, angle, result)) {
				break;
			}
		}
		return result;
	}

	/**
	 * The grey level of each pixel, 7 bits in the first lane of a long image; inverted for a
	 * negative symbol.
	 */
	protected SourceImage makeGreyLongImage(SourceImage source) {
		IDimension size = source.getLogicSize();
		long[] grey = new long[size.width * size.height];
		int i = 0;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				int v = source.getXYMonochromePixel(x, y);
				// Halved to 7 bits, the width of a filter lane: 255 becomes 127.
				grey[i++] = (params.isNegative() ? 255 - v : v) >> 1;
			}
		}
		return SourceImage.newImage(ImageType.LONG_8X7, size, grey, 20f);
	}

	/**
	 * Tries every raster on the image turned by the given angle (degrees) about its centre; on
	 * success fills the result and returns true.
	 */
	protected boolean decodeAtAngle(SourceImage longImage, float angle, QuarkDecoderResult result) {
		IDimension size = longImage.getLogicSize();
		FPoint center = longImage.getLogicCenter();
		// Turned once for each angle; every raster reuses it.
		SourceImage rotated = longImage.getRotatedInstance(center, angle, size);
		AtomMap atomMap = new AtomMap(quarkCode, size, 1);
		int[] lowBitOffsets = new int[bitPerAtom];
		int[] highBitOffsets = new int[bitPerAtom];
		// Geometric steps of 6 percent: 10, 10.6, 11.24 and so on. The maximum itself is tried
		// only if a step lands on it.
		for (float raster = params.getMinRaster(); raster <= params.getMaxRaster(); raster *= RASTER_FACTOR) {
			FPoint rasters = new FPoint(raster, raster);
			buildIndexes(rotated, rasters, lowBitOffsets, highBitOffsets);
			atomMap.clear(size);
			harvestAtoms2(atomMap, size, (long[]) rotated.getSourceArray(), rasters, lowBitOffsets, highBitOffsets, 1, 1);
			// The result is shared across angles, so the best histogram of every try is kept,
			// failed ones included.
			if (atomMap.getMaxHisto() > result.getBestHisto()) {
				result.setBestHisto(atomMap.getMaxHisto());
				result.setBestNrLocators(atomMap.getNrLocators());
			}
			Vector<FPoint> locators = new Vector<FPoint>();
			ReedSolomonResult rs = MapAnalyser.getCodeContent(locators, quarkCode, rasters, atomMap, 0, params.isTryHardMode());
			// A negative error count means Reed-Solomon failed.
			if (rs.errors >= 0) {
				result.setCodeContentBytes(rs.correctedData);
				result.setErrorNumber(rs.errors);
				result.setRasters(raster, raster);
				result.setAverageModuleSize(raster);
				result.setAtomMap(atomMap);
				result.setDecodedImage(rotated);
				// Locators are found in rotated coordinates and mapped back to the unrotated image
				// in place.
				for (FPoint fp : locators) {
					FPoint loc = longImage.unrotate(center, angle, size, fp.x, fp.y);
					fp.x = loc.x;
					fp.y = loc.y;
				}
				result.setLocators(locators);
				return true;
			}
		}
		return false;
	}
}
