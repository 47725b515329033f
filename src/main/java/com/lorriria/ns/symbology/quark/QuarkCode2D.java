package com.lorriria.ns.symbology.quark;

import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.code2d.Symbology;
import com.lorriria.ns.image.BinaryImage;

import java.nio.charset.StandardCharsets;

public class QuarkCode2D implements Code2D {
	/**
	 * Global switches shared by every instance: getText escapes only when the first is set, and
	 * getReadableText picks escaped text over hex when the second is set.
	 */
	public static boolean businessTextIsAsciiText = false;
	public static boolean displayableIsAsciiText = true;

	private final String symbologyVersion;
	private final String text;
	private final byte[] rawData;

	public QuarkCode2D(String symbologyVersion, String text, byte[] rawData) {
		this.symbologyVersion = symbologyVersion;
		this.text = text;
		this.rawData = rawData;
	}

	@Override
	public Symbology getSymbology() {
		return QuarkSymbology.INSTANCE;
	}

	@Override
	public String getSymbologyVersion() {
		return symbologyVersion;
	}

	@Override
	public String getText() {
		if (businessTextIsAsciiText) {
			return getAsciiText();
		}

		return text;
	}

	@Override
	public byte[] getRawData() {
		return rawData;
	}

	/**
	 * Two lowercase hex digits per byte, with negative bytes shown unsigned: {0x01, -1} gives
	 * "0102"? no: it gives "01ff".
	 */
	public String getDisplayableRawData() {
		StringBuilder sb = new StringBuilder();
		for (byte b : rawData) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Escapes the four markup characters as named entities and keeps printable ASCII (0x20 to
	 * 0x7e) as is. Every other byte becomes a numeric entity: newline gives "&#xa;". Bytes 0x80
	 * and above are negative in Java, so they land in that branch as unsigned hex, for example
	 * "&#xc3;". The bytes come from the platform default charset.
	 */
	public String getAsciiText() {
		String result = "";
		for (byte b : text.getBytes()) {
			if (b == 0x22)
				result = result + "&quot;";
			else if (b == 0x26)
				result = result + "&amp;";
			else if (b == 0x3c)
				result = result + "&lt;";
			else if (b == 0x3e)
				result = result + "&gt;";
			else if (b > 0x1f && b < 0x7f)
				result = result + (char) b;
			else
				result = result + String.format("&#x%01x;", b);
		}
		return result;
	}

	public String getRawDataAsString() {
		return new String(rawData, StandardCharsets.UTF_8);
	}

	@Override
	public String getReadableText() {
		String textToDisplay;
		if (displayableIsAsciiText) {
			textToDisplay = getAsciiText();
		} else {
			textToDisplay = getDisplayableRawData();
		}
		return textToDisplay;
	}

	@Override
	public BinaryImage getPrintingMatrix() {
		return null;
	}

}
