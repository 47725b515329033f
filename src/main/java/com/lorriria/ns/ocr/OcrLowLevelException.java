/*
 * Checked exception thrown by OCR engine calls such as doTesseractOCR.
 */
package com.lorriria.ns.ocr;

public class OcrLowLevelException extends Exception {

	public OcrLowLevelException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public OcrLowLevelException(String msg) {
		super(msg);
	}
}
