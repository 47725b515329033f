/*
 * Holds an image's pixel size and its region of interest, which is either passed in directly or
 * built as a centered square sized from the shorter side.
 */
package com.lorriria.gssd.ssavp.image;

import com.lorriria.gssd.ssavp.image.geometry.OrientedRect;

public class AbstractImage {
	protected final int imageWidth;
	protected final int imageHeight;
	protected final OrientedRect roi;

	protected AbstractImage(int imageWidth, int imageHeight, OrientedRect roi) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.roi = roi;
	}

	protected AbstractImage(int imageWidth, int imageHeight, float roiScale) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.roi = makeDefaultRoi(imageWidth, imageHeight, roiScale);
	}

	public int getImageWidth() {
		return this.imageWidth;
	}

	public int getImageHeight() {
		return this.imageHeight;
	}

	public OrientedRect getRoi() {
		return this.roi;
	}

	protected OrientedRect makeDefaultRoi(int imageWidth,int imageHeight,float roiScale){

		// The square's edge comes from the shorter side, so it always fits inside the image. For
		// example, 640x480 with scale 0.5 gives edge floor(480*0.5)=240, left (640-240)/2=200 and
		// top (480-240)/2=120.
		int edgeSize = (int)Math.floor(Math.min(imageWidth,imageHeight) * roiScale);

		OrientedRect roi = new OrientedRect(
			(imageWidth - edgeSize)/2,
			(imageHeight - edgeSize)/2,
			edgeSize,
			edgeSize
		);

		return roi;
	}
}
