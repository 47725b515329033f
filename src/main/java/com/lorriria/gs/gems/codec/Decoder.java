/*
 * Decodes a code within a region of a source image, given either as an IRect or as pixel bounds,
 * and returns a DecoderReport.
 */
package com.lorriria.gs.gems.codec;

import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.SourceImage;

public interface Decoder {

    public DecoderReport decode(SourceImage sourceImage, IRect roi) throws Exception;

    public DecoderReport decode(SourceImage sourceImage, int minX, int minY, int maxX, int maxY) throws Exception;
}
