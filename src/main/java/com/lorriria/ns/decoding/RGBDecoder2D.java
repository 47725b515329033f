package com.lorriria.ns.decoding;

import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.DecodingReport;

public interface RGBDecoder2D extends Decoder2D {

	public DecodingReport decode(RGBImage image);

}
