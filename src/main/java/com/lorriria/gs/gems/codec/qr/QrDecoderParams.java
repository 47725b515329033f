package com.lorriria.gs.gems.codec.qr;

import com.lorriria.gs.gems.codec.image.ColorChannel;

/**
*
* Qr code decoder parameters
*
*/
public class QrDecoderParams
{
	/** Minimal size of barcode module (barcode image scanning stops when module size becomes less than this value). */
	private float minRaster = 3f;

	/** Maximal size of barcode module (barcode image scanning starts from this size). */
	private float maxRaster = 20f;

	/** Size step during raster line scanning. */
	private float rasterStep = 1.1f;

	/** Color channel to extract luminance */
	private ColorChannel decodingChannel = ColorChannel.RED;

	/**
	 * Together with maxRaster and rasterStep, this sets the range of module sizes scanned, from
	 * maxRaster down to minRaster, in pixels.
	 */
	public void setMinRaster(float minRaster) {
		this.minRaster = minRaster;
	}

	float getMinRaster() {
		return minRaster;
	}

	public void setMaxRaster(float maxRaster) {
		this.maxRaster = maxRaster;
	}

	float getMaxRaster() {
		return maxRaster;
	}

	/**
	 * A value of 1 or less gives no shrinking step; the QC retry uses 1.01 for a finer scan than
	 * the default 1.1.
	 */
	public void setRasterStep(float rasterStep) {
		this.rasterStep = rasterStep;
	}

	float getRasterStep() {
		return rasterStep;
	}

	/**
	 * The channel is applied to the image at the start of every decode call.
	 */
	public void setDecodingChannel(ColorChannel decodingChannel) {
		this.decodingChannel = decodingChannel;
	}

	ColorChannel getDecodingChannel() {
		return decodingChannel;
	}
}
