package com.lorriria.ns.symbology.qr;

import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.code2d.Symbology;
import com.lorriria.ns.image.BinaryImage;

/**
 * A QR code; its version is "version ecLevel mask", as {@link QrSymbology#getVersionForSize} gives it.
 */
public class QRCode2D implements Code2D {

	private final String symbologyVersion;
	private final String text;
	private final byte[] rawData;
	/**
	 * This stays null until it is given or first computed.
	 */
	private BinaryImage printingMatrix;

	public QRCode2D(String symbologyVersion, String text, byte[] rawData) {
		this.symbologyVersion = symbologyVersion;
		this.text = text;
		this.rawData = rawData;
	}

	public QRCode2D(String symbologyVersion, String text, byte[] rawData, BinaryImage printingMatrix) {
		this(symbologyVersion, text, rawData);
		this.printingMatrix = printingMatrix;
	}

	@Override
	public Symbology getSymbology() {
		return QrSymbology.INSTANCE;
	}

	@Override
	public String getSymbologyVersion() {
		return symbologyVersion;
	}

	@Override
	public String getText() {
		return text;
	}

	/**
	 * Encoded from the raw data codewords on first call when no matrix was given, then cached.
	 */
	@Override
	public BinaryImage getPrintingMatrix() {
		// When encodeRaw fails it gives null, so the next call tries again.
		if (printingMatrix == null) {
			printingMatrix = QrEncoder.INSTANCE.encodeRaw(symbologyVersion, rawData);
		}
		return printingMatrix;
	}

	@Override
	public byte[] getRawData() {
		// The same array that was given, not a copy.
		return rawData;
	}

	@Override
	public String getReadableText() {
		return getText();
	}
}
