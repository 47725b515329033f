package com.lorriria.ns.ocr;

/**
 * Text read by an OCR engine, with the engine's mean confidence.
 */
public class OcrResult {

	private final String text;
	private final int confidence;

	public OcrResult(String text, int confidence) {
		this.text = text;
		this.confidence = confidence;
	}

	public String getText() {
		return text;
	}

	public int getConfidence() {
		return confidence;
	}

	/**
	 * @return true when some non-blank text was read
	 */
	public boolean hasText() {
		// Null, empty or whitespace-only text counts as no text.
		return text != null && !text.trim().isEmpty();
	}
}
