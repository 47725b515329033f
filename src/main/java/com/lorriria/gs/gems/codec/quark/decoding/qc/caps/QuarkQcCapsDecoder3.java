package com.lorriria.gs.gems.codec.quark.decoding.qc.caps;

import com.lorriria.gs.gems.codec.image.IPixel;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderResult;
import com.lorriria.gs.gems.codec.quark.decoding.qc.label.QuarkQcLabelDecoder;

import java.util.Vector;

/**
 * Decodes a Quark printed on a capsule, at any angle: the printed dots (drops, brighter than their
 * surroundings) are extracted, the line through their cloud gives the axis of the code, and the
 * image turned to that axis is read as a label.
 */
public class QuarkQcCapsDecoder3 extends QuarkQcLabelDecoder {

	public QuarkQcCapsDecoder3(QuarkDecoderParams params) {
		super(params);
	}

	@Override
	public QuarkDecoderResult doDecoding(SourceImage source, IRect areaOfInterest) {
		QuarkDecoderResult result = new QuarkDecoderResult(source);
		// Start inverted, so the first pixel sets both.
		int black = 255;
		int white = 0;
		for (int y = 0; y < source.getLogicHeight(); y++) {
			for (int x = 0; x < source.getLogicWidth(); x++) {
				int v = source.getXYMonochromePixel(x, y);
				black = Math.min(black, v);
				white = Math.max(white, v);
			}
		}
		Vector<IPixel> candidates = QuarkDropExtractor.getDotsCandidates1(source, params.getMinRaster(),
				(black + white) / 2, (white - black) / 4);
		Vector<IPixel> drops = QuarkDropExtractor.packetize(candidates, params.getMinRaster());
		// A line needs at least two drops; with fewer the result stays empty.
		if (drops.size() < 2) {
			return result;
		}
		Line axis = Line.fromDotsCloud2(drops);
		float axisDegrees = (float) Math.toDegrees(Math.atan2(-axis._A, axis._B));
		// A single angle, the negated axis angle, is tried, on the grey image of the whole source.
		decodeAtAngle(makeGreyLongImage(source), -axisDegrees, result);
		return result;
	}
}
