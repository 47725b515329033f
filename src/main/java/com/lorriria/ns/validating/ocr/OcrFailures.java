/*
 * Failure kinds an OCR report can carry when reading does not succeed.
 */
package com.lorriria.ns.validating.ocr;

import com.lorriria.ns.stamp.CheckFailure;

public enum OcrFailures implements CheckFailure {
	OCR_AREA_OUT_OF_IMAGE,
	OCR_NOT_READ,
	OCR_READ_INVALID_TEXT,
	OCR_INVALID_CONFIG,
	OCR_LOW_LEVEL_EXCEPTION;
}
