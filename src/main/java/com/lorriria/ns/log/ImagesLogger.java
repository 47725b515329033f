/*
 * Forwards debug image dumps to one process-wide logger set through setImageLogger. Each static
 * logImage overload calls that logger's saveToFile, and does nothing while no logger is set.
 */
package com.lorriria.ns.log;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;

public abstract class ImagesLogger {

	private static ImagesLogger instance;

	public static void setImageLogger(ImagesLogger imageLogger) {
		ImagesLogger.instance = imageLogger;
	}

	protected ImagesLogger() {
	}

	public static void logImage(String fileName, final MonochromeImage image) {
		// Reads the shared field once, so the null check and the call use the same logger.
		ImagesLogger logger = instance;
		if (logger != null) {
			logger.saveToFile(fileName, image);
		}
	}

	public static void logImage(String fileName, final RGBImage image) {
		ImagesLogger logger = instance;
		if (logger != null) {
			logger.saveToFile(fileName, image);
		}
	}

	protected abstract void saveToFile(String fileName, MonochromeImage image);

	protected abstract void saveToFile(String fileName, RGBImage image);
}
