/*
 * Enum singleton that holds one OCR engine for the whole process and builds checkers from it.
 */
package com.lorriria.ns.validating.ocr;

import com.lorriria.ns.ocr.OcrEngineWrapper;
import com.lorriria.ns.ocr.config.OcrCheckerConfig;

public enum OcrCheckerFactory {
	INSTANCE;

	private OcrEngineWrapper ocrEngine = null;

	public final boolean hasOcrEngine() {
		return ocrEngine != null;
	}

	public final OcrChecker makeOcrChecker(OcrCheckerConfig config) {
		if (hasOcrEngine() && config != null) {
			return new OcrCheckerImpl(ocrEngine, config);
		}
		// Reached while no engine has been set or when the config is null, so callers must handle
		// a null checker.
		return null;
	}

	public final void setOcrEngine(OcrEngineWrapper newOcrEngine) {
		ocrEngine = newOcrEngine;
	}
}
