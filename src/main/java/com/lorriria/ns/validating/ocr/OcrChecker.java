/*
 * Declares how to decode text by OCR from an RGB image into an OcrReport. The region to read is
 * given as a pixel rectangle, as a mask, as a relative region with a decoding report and
 * dimensions, or as the whole image; three overloads also take a cardinal rotation.
 */
package com.lorriria.ns.validating.ocr;

import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.geometry.RelativeRoi;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.masking.AbstractMask;
import com.lorriria.ns.image.transform.Rotator;
import com.lorriria.ns.ocr.config.OcrCheckerConfig;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.reports.OcrReport;

public interface OcrChecker {

	OcrReport decode(RGBImage pixels, IntRectangle roiOnPixels, Rotator.CardinalRotation rotation);

	OcrReport decode(RGBImage pixels, RelativeRoi roiOnPellet, DecodingReport report, FloatDimension dimensions);

	OcrReport decode(RGBImage pixels, AbstractMask mask, Rotator.CardinalRotation rotation);

	OcrReport decode(RGBImage pixels, Rotator.CardinalRotation rotation);

	OcrCheckerConfig getConfig();

}
