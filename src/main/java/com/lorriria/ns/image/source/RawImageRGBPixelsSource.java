/*
 * Base for RGB views over raw Bayer data. It delegates Bayer colour, metadata and the metrics
 * container to the wrapped raw image, so both share one metrics object. Packed RGB values are
 * unavailable here and throw.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.image.PhotographicImage;
import com.lorriria.ns.image.RGBColor;
import com.lorriria.ns.image.RawBayerImage;

import java.util.Map;

public abstract class RawImageRGBPixelsSource extends PixelsSource implements RawBasedImage, PhotographicImage {

	protected final RawBayerImage raw;

	protected RawImageRGBPixelsSource(int width, int height, RawBayerImage raw) {
		super(width, height, raw.getImageMetrics());
		this.raw = raw;
	}

	@Override
	public RawBayerImage getRawBayerImage() {
		return raw;
	}

	@Override
	public RGBColor getBayerPatternColor(int x, int y) {
		return raw.getBayerPattern().getColor(x, y);
	}

	@Override
	public boolean isGreen1(int y) {
		// Even rows count as the first green row: y = 4 returns true, y = 5 returns false.
		return (y & 0x01) == 0; // even lines
	}

	@Override
	public int getRGB(int x, int y) {
		throw new UnsupportedOperationException("RGB value is not available on a non-normalized RAW image, consider using RawImage8BitsBalancer or any other balancer");
	}

	@Override
	public int[] getValues() {
		throw new UnsupportedOperationException("RGB values are not available ");
	}

	@Override
	public Map<Metadata, String> getMetadata() {
		return raw.getMetadata();
	}
}
