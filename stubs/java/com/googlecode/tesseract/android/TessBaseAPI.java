package com.googlecode.tesseract.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for tess-two's TessBaseAPI (its native libraries don't load on a desktop JVM): the members the SDK calls,
 * handed on to Debian's tesseract command (packages tesseract-ocr, tesseract-ocr-eng). The image goes to it as a PGM
 * on its standard input, the variables as -c options; the text and the mean word confidence come back from its TSV
 * output. When the trained data named at init is not in the data path's tessdata/, tesseract's own English data is
 * used.
 */
public class TessBaseAPI {

	public static final String VAR_CHAR_WHITELIST = "tessedit_char_whitelist";

	private final Map<String, String> variables = new LinkedHashMap<>();
	private String tessdataDir;
	private String language;
	private byte[] pgm;
	private String text;
	private int meanConfidence;

	/**
	 * The flag is ignored here, while tess-two's setDebug switches its debug logging.
	 */
	public void setDebug(boolean enabled) {
	}

	/**
	 * Always answers true, even without the named trained data, where tess-two's init reports the
	 * failure.
	 */
	public boolean init(String datapath, String language) {
		File tessdata = new File(datapath, "tessdata");
		if (new File(tessdata, language + ".traineddata").isFile()) {
			this.tessdataDir = tessdata.getAbsolutePath();
			this.language = language;
		} else {
			this.tessdataDir = null;
			this.language = "eng";
		}
		return true;
	}

	public boolean setVariable(String var, String value) {
		variables.put(var, value);
		return true;
	}

	/** Only one byte per pixel (grey) is read, which is what the SDK passes. */
	public void setImage(byte[] imagedata, int width, int height, int bpp, int bpl) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(width * height + 20);
		byte[] header = ("P5\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII);
		out.write(header, 0, header.length);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				out.write(imagedata[y * bpl + x * bpp]);
			}
		}
		pgm = out.toByteArray();
		text = null;
	}

	public String getUTF8Text() {
		recognize();
		return text;
	}

	public int meanConfidence() {
		recognize();
		return meanConfidence;
	}

	public void end() {
		pgm = null;
		text = null;
	}

	private void recognize() {
		if (text != null || pgm == null) {
			return;
		}
		List<String> command = new ArrayList<>();
		command.add("tesseract");
		command.add("stdin");
		command.add("stdout");
		if (tessdataDir != null) {
			command.add("--tessdata-dir");
			command.add(tessdataDir);
		}
		command.add("-l");
		command.add(language);
		command.add("--psm");
		command.add("6");
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			command.add("-c");
			command.add(variable.getKey() + "=" + variable.getValue());
		}
		command.add("tsv");
		try {
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			try (OutputStream in = process.getOutputStream()) {
				in.write(pgm);
			}
			String tsv;
			try (InputStream result = process.getInputStream()) {
				tsv = new String(result.readAllBytes(), StandardCharsets.UTF_8);
			}
			process.waitFor();
			readTsv(tsv);
		} catch (IOException e) {
			throw new IllegalStateException("tesseract could not run", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while tesseract ran", e);
		}
	}

	/** Rows of level 5 are words: they are joined by spaces within a line, lines end with a new line. */
	private void readTsv(String tsv) {
		StringBuilder builder = new StringBuilder();
		String lastLine = null;
		int confidenceSum = 0;
		int words = 0;
		for (String row : tsv.split("\n")) {
			String[] columns = row.split("\t", -1);
			if (columns.length < 12 || !"5".equals(columns[0]) || columns[11].trim().isEmpty()) {
				continue;
			}
			String line = columns[2] + "." + columns[3] + "." + columns[4];
			if (lastLine != null) {
				builder.append(line.equals(lastLine) ? " " : "\n");
			}
			builder.append(columns[11].trim());
			lastLine = line;
			confidenceSum += Math.max(0, Math.round(Float.parseFloat(columns[10])));
			words++;
		}
		if (words > 0) {
			builder.append('\n');
		}
		text = builder.toString();
		meanConfidence = words > 0 ? confidenceSum / words : 0;
	}
}
