/*
 * Base for OCR engine bindings. doOCR unpacks a monochrome image and hands its raw bytes to the
 * subclass's doTesseractOCR.
 */
package com.lorriria.ns.ocr;

import com.lorriria.ns.image.MonochromeImage;

import java.nio.ByteBuffer;

public abstract class OcrEngineWrapper {

	protected OcrEngineWrapper() {
	}

	public OcrResult doOCR(final MonochromeImage image) throws OcrLowLevelException {
		// Passes one byte per pixel and the width as the row stride, so pixels must be packed row
		// by row with no padding.
		return doTesseractOCR(image.getWidth(), image.getHeight(), image.getPixels(), 1, image.getWidth());

	}

	/**
	 * Wraps the given pixel bytes in a ByteBuffer.
	 */
	protected ByteBuffer bytesToByteBuffer(byte[] pixels) {
		return ByteBuffer.wrap(pixels);
	}

	protected abstract OcrResult doTesseractOCR(int imageWidth, int imageHeight, byte[] pixels, int bytesPerPixel, int bytesPerLine) throws OcrLowLevelException;

	public abstract String getCharset();

	public abstract String getCharsetName();
}
