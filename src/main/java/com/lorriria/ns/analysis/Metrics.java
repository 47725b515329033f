/*
 * Collects named measurements as strings in a HashMap keyed by Key objects, turning numbers,
 * booleans and elapsed times into text with String.valueOf. One collection can absorb another, and
 * values can be looked up by key or by the text of the key's toString, which gives null when
 * nothing matches.
 */
package com.lorriria.ns.analysis;

import java.util.HashMap;
import java.util.Map;

public class Metrics {

	public interface Key {
		String getDescription();
	}

	private Map<Key, String> metrics = new HashMap<>();

	public void putText(Key key, String value) {
		this.metrics.put(key, value);
	}

	public void putNumber(Key key, Number value) {
		this.metrics.put(key, String.valueOf(value));
	}

	/**
	 * @param startingTimeInMS in millisecond as returned by {@link System#currentTimeMillis()}
	 * @return the calculated duration in millisecond
	 */
	public long putDurationSince(Key key, long startingTimeInMS) {
		// Wall-clock time now minus the start: a start of 1000 read at 1250 stores "250" and
		// returns 250.
		long duration = System.currentTimeMillis() - startingTimeInMS; 
		this.metrics.put(key, String.valueOf(duration));
		return duration;
	}

	public void putBoolean(Key key, Boolean value) {
		this.metrics.put(key, String.valueOf(value));
	}

	public void putMetrics(Metrics other) {
		// Entries from other replace any entry here with an equal key.
		metrics.putAll(other.metrics);
	}

	public String get(Key key) {
		return metrics.get(key);
	}
	
	public String get(String keyAsString) {
		for(Key key: metrics.keySet()) {
			if(keyAsString.equals(key.toString())) {
				return get(key);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return metrics.toString();
	}

	public String toMultilineString() {
		String br = System.lineSeparator();
		StringBuilder sb = new StringBuilder();
		sb.append("Metrics, " + metrics.size() + " value(s):");
		for (Key key : metrics.keySet()) {
			sb.append(br + "\t" + key + ": " + metrics.get(key));
		}
		return sb.toString();
	}

	public Map<Key, String> getMetrics() {
		return metrics;
	}

}
