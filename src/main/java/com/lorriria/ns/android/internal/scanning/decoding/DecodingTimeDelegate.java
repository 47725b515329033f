/*
 * Tracks scan and symbol timing from decoded text. recordText stamps each update and restarts the
 * symbol clock only when the text changes.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

public class DecodingTimeDelegate {

	private long scanStartTime;
	private long symbolStartTime;
	private long lastUpdateTime;
	private String lastText;

	public DecodingTimeDelegate() {
		scanStartTime = 0;
		symbolStartTime = 0;
		lastUpdateTime = 0;
		lastText = null;
	}

	/**
	 * For example, "A" at 1000 ms and again at 1500 ms gives a symbol duration of 500, while "B"
	 * at 1700 ms restarts it at 0.
	 */
	void recordText(String text) {
		lastUpdateTime = System.currentTimeMillis();
		if (lastText == null || !lastText.equals(text)) {
			lastText = text;
			symbolStartTime = lastUpdateTime;
		}
	}

	/**
	 * Until resetScanningStartTime is called, scanStartTime is 0, so the result is the raw
	 * wall-clock time.
	 */
	long getScanningDuration() {
		long currentTime = lastUpdateTime > 0 ? lastUpdateTime : System.currentTimeMillis();
		return currentTime - scanStartTime;
	}

	/**
	 * lastUpdateTime and symbolStartTime are cleared, so after a reset getScanningDuration measures
	 * up to now until new text arrives.
	 */
	public void resetScanningStartTime() {
		scanStartTime = System.currentTimeMillis();
		symbolStartTime = 0;
		lastUpdateTime = 0;
		lastText = null;
	}

	long getSymbolDuration() {
		return lastUpdateTime - symbolStartTime;
	}
}
