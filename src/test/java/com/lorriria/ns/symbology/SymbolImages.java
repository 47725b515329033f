/*
 * Builds test inputs for symbol decoding. zxing encodes a QR code or Data Matrix into a BitMatrix,
 * and render turns that into a blurred, noisy grey image with a quiet zone. asRgb repacks those
 * grey levels as RGB, and project parses a YAML project with one QR stamp and one Data Matrix
 * stamp. sameModules compares a decoded BinaryImage with the expected modules. render's fixed
 * noise seed makes each image identical from run to run.
 */
package com.lorriria.ns.symbology;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.source.RGBPixelsSource;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.stamp.serialization.NSProjectSerializationTools;
import com.lorriria.ns.image.source.MonochromePixelsSource;

import java.io.StringReader;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

/**
 * Test images of symbols made with zxing's writers: one bit a module, rendered dark on light with a
 * quiet zone, a 3x3 box blur and some noise, as a camera would see a print.
 */
public final class SymbolImages {

	/**
	 * Width, in modules, of the light border render adds on every side.
	 */
	public static final int QUIET_ZONE_MODULES = 4;

	private SymbolImages() {
	}

	/**
	 * Error correction, version and mask are pinned through hints so the layout is fixed.
	 * Requested size 0 with margin 0 lets zxing return one matrix cell per module.
	 */
	public static BitMatrix qrModules(String text, ErrorCorrectionLevel ecLevel, int version, int mask) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.ERROR_CORRECTION, ecLevel);
		hints.put(EncodeHintType.QR_VERSION, version);
		hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
		hints.put(EncodeHintType.MARGIN, 0);
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
	}

	public static BitMatrix dmModules(String text) throws Exception {
		// No hints are given, so zxing chooses the Data Matrix shape and size from the text.
		return new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
	}

	/** Module (x, y) covers the pixels from (QUIET_ZONE_MODULES + x) * modulePixels on. */
	public static MonochromePixelsSource render(BitMatrix modules, int modulePixels) {
		// For example, a 25-module QR code at 4 px per module gives (25 + 8) * 4 = 132 pixels a
		// side.
		int width = (modules.getWidth() + 2 * QUIET_ZONE_MODULES) * modulePixels;
		int height = (modules.getHeight() + 2 * QUIET_ZONE_MODULES) * modulePixels;
		int[] levels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Indices below 0 or past the symbol fall in the quiet zone, which the check below
				// renders light.
				int mx = x / modulePixels - QUIET_ZONE_MODULES;
				int my = y / modulePixels - QUIET_ZONE_MODULES;
				boolean dark = mx >= 0 && my >= 0 && mx < modules.getWidth() && my < modules.getHeight() && modules.get(mx, my);
				levels[y * width + x] = dark ? 30 : 220;
			}
		}
		Random random = new Random(7);
		byte[] pixels = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int sum = 0;
				int count = 0;
				// 3 x 3 box average. At the image edge only neighbours inside are counted, so a
				// corner averages 4 pixels, not 9.
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						if (x + dx >= 0 && y + dy >= 0 && x + dx < width && y + dy < height) {
							sum += levels[(y + dy) * width + x + dx];
							count++;
						}
					}
				}
				// Gaussian noise with a standard deviation of 6 grey levels, clamped to 0..255
				// before the byte cast so values do not wrap.
				int value = (int) Math.round(sum / (double) count + random.nextGaussian() * 6);
				pixels[y * width + x] = (byte) Math.max(0, Math.min(255, value));
			}
		}
		return new MonochromePixelsSource(width, height, pixels);
	}

	/** The same grey levels as an RGB frame, as the camera gives it. */
	public static RGBPixelsSource asRgb(MonochromeImage image) {
		byte[] pixels = image.getPixels();
		int[] rgb = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			// & 0xFF reads the byte as 0..255, and multiplying by 0x010101 copies that grey into
			// red, green and blue.
			rgb[i] = (pixels[i] & 0xFF) * 0x010101;
		}
		return new RGBPixelsSource(image.getWidth(), image.getHeight(), rgb);
	}

	/**
	 * A project with a QR stamp (version 2) and a Data Matrix stamp (32 columns by 8 rows) of the
	 * given texts; decoderType DEFAULT_LEGACY_DECODER or DELTA.
	 */
	public static NSProject project(String decoderType, String qrText, String dmText) throws Exception {
		// Template for one stamp: name, text, symbol type, module width and height, then physical
		// width and height as strings.
		String stamp = "  - !<com.lorriria.ns.validating.stamp.serialization.StampConfig>\n"
				+ "    name: %s\n    text: %s\n    symbolType: %s\n"
				+ "    symbolDimensions: { width: %d, height: %d }\n"
				+ "    physicalDimensions: { width: %s, height: %s }\n"
				+ "    validation:\n"
				+ "      samplingGrayscaler: !<com.lorriria.ns.image.filter.grayscaler.GreenGrayscaler> {}\n";
		String yaml = "# NSProjectSerialization_V1\n"
				+ "name: test-project\nversion: \"1.0\"\nnsCoreComplianceVersion: \"2.16\"\n"
				+ "decoding:\n  decoderType: " + decoderType + "\n  grayscalers: [ \"Y\" ]\n"
				+ "stamps: !<java.util.ArrayList>\n"
				+ String.format(stamp, "qr", qrText, "QR", 25, 25, "24.0", "24.0")
				+ String.format(stamp, "dm", dmText, "DMX", 8, 32, "31.0", "7.0");
		return NSProjectSerializationTools.INSTANCE.read(new StringReader(yaml));
	}

	public static MonochromePixelsSource blank(int width, int height) {
		// A uniform grey frame with no symbol in it.
		return new MonochromePixelsSource(width, height, (byte) 200);
	}

	/**
	 * Mismatched sizes return false at once. Otherwise every module must agree, with a set matrix
	 * bit matching a black image pixel.
	 */
	public static boolean sameModules(BitMatrix expected, BinaryImage actual) {
		if (expected.getWidth() != actual.getWidth() || expected.getHeight() != actual.getHeight()) {
			return false;
		}
		for (int y = 0; y < expected.getHeight(); y++) {
			for (int x = 0; x < expected.getWidth(); x++) {
				if (expected.get(x, y) != actual.isBlack(x, y)) {
					return false;
				}
			}
		}
		return true;
	}
}
