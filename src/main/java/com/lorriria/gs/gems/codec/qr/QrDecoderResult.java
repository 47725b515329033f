/*
 * Carries the outcome of one QR decoding attempt on top of the shared report: source-image
 * positions of the sampled modules, the locator points, the code center packet, the tilt and a
 * histogram buffer, all filled in by the decoder through setters.
 */
package com.lorriria.gs.gems.codec.qr;

import com.lorriria.gs.gems.codec.MultiDecoderReport;
import com.lorriria.gs.gems.codec.Packet;
import com.lorriria.gs.gems.codec.Symbology;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Vector;

/**
 * Qr barcode reader result
 */
public class QrDecoderResult extends MultiDecoderReport
{
	private Packet codeCenter;
	private float tilt;
    private FPoint[] moduleCoordinates = null;      // 2D module coordinates of the 2D code
    private Vector<FPoint> locators;                 // Qr-code locators
    private SourceImage videoImage;
	private int[] histogramBuffer;

	QrDecoderResult(SourceImage videoImage)
    {
    	super(videoImage);
    }

	@Override
	public Symbology getSymbology()
	{
		return Symbology.QR_CODE;
	}

	@Override
	public String getSymbologyVersion()
	{
		// QR sizes grow by four modules per version starting from 21, so 21 columns gives version
		// 1 and 25 gives version 2.
		return "" + ((getCodeColumns() - 21) / 4 + 1);
	}
	
	void setSamplingCoordinates(float[] srcModuleCoordinates, SourceImage img)
	{
		// The input holds x,y pairs flattened into one array, so n values give n/2 points, and
		// each is mapped back from the image's working coordinates into source coordinates.
		moduleCoordinates = new FPoint[srcModuleCoordinates.length/2];
		for (int i = 0; i < moduleCoordinates.length; i++) {
			moduleCoordinates[i] = img.toSrcCoordinate(new FPoint(srcModuleCoordinates[i*2], srcModuleCoordinates[i*2+1]));
		}
	}

	@Override
	public FPoint[] getModuleCoordinates()
	{
		return moduleCoordinates;
	}

	void setLocators(Vector<FPoint> locators) {
		this.locators = locators;
	}

	@Override
	public Vector<FPoint> getLocators() {
		return locators;
	}

	public void setVideoImage(SourceImage videoImage)
	{
		this.videoImage = videoImage;
	}

	public SourceImage getVideoImage()
	{
		return videoImage;
	}

	public void setCodeCenter(Packet codeCenter)
	{
		this.codeCenter = codeCenter;
	}

	public Packet getCodeCenter()
	{
		return codeCenter;
	}

	public void setTilt(float tilt)
	{
		this.tilt = tilt;
	}

	public float getTilt()
	{
		return tilt;
	}

	public void setHistogramBuffer(int[] histogramBuffer)
	{
		this.histogramBuffer = histogramBuffer;
	}
		
	public int[] getHistogramBuffer()
	{
		return histogramBuffer;
	}
}
