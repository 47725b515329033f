/*
 * Implements OcrEngineWrapper's recognition hook with Tesseract, limiting recognition to a
 * 32-symbol alphabet. The constructor first makes sure the trained data file exists under the app
 * files directory, copying it from the assets if needed. It then initialises a single TessBaseAPI
 * that every recognition call shares, and finalize shuts that engine down.
 */
package com.lorriria.ns.android.internal.scanning.ocr;

import android.content.Context;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.lorriria.ns.ocr.OcrEngineWrapper;
import com.lorriria.ns.ocr.OcrResult;
import com.lorriria.ssavp.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** OCR wrapper that uses Android's Tesseract library. */
public class AndroidTesseractWrapper extends OcrEngineWrapper {

	private static String TAG = AndroidTesseractWrapper.class.getSimpleName();

	private final TessBaseAPI tessApi;

	private final Context context;

	public AndroidTesseractWrapper(final Context context) {
		// This one name serves both as the asset file name and as the Tesseract language, so init
		// finds the file copied under that name.
		final String trainDataName = "ocr_a_font_crockford_base32_alphabet";
		final String dataLocation = ensureTrainedData(context, trainDataName);
		this.tessApi = new TessBaseAPI();
		tessApi.setDebug(false);
		tessApi.init(dataLocation, trainDataName);
		// The whitelist is the digits plus the letters without I, L, O and U; getCharset returns
		// the same string, so the two must be kept identical.
		tessApi.setVariable(TessBaseAPI.VAR_CHAR_WHITELIST, "0123456789ABCDEFGHJKMNPQRSTVWXYZ");

		this.context = context;
	}

	/**
	 * Returns the files directory, the parent of tessdata, which is the form init expects. The
	 * copy happens only when the file is absent. An IOException is logged and the partial file is
	 * removed, so init then runs without the file and the next run copies it again.
	 */
	private String ensureTrainedData(Context context, String language) {
		String cacheDirPath = context.getFilesDir().getAbsolutePath();
		String trainedDataPath = cacheDirPath + "/tessdata/" + language + ".traineddata";

		File content = new File(trainedDataPath);

		// An existing file is reused as it is; its size and contents are not checked.
		if (!content.exists()) {
			File tessDataDir = new File(cacheDirPath + "/tessdata/");

			if (!tessDataDir.exists()) {
				// The mkdirs result is only logged; if it fails, opening the output stream throws
				// and the catch below handles it.
				boolean createdFolder = tessDataDir.mkdirs();
				if (createdFolder) {
					Logger.v(TAG, "Folder created: " + tessDataDir.getAbsolutePath());
				}
			}

			InputStream is = null;
			OutputStream os = null;
			try {
				is = context.getAssets().open("tesseract/" + language + ".traineddata");
				Logger.d(TAG, "Input is " + is);
				os = new FileOutputStream(trainedDataPath);
				byte[] buff = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns no more bytes.
				while ((len = is.read(buff)) > 0) {
					os.write(buff, 0, len);
				}
				os.flush();
				Logger.v(TAG, "File created: " + trainedDataPath);
			} catch (IOException ioe) {
				Logger.e(TAG, "Failed to create file: " + trainedDataPath + ", exception=" + ioe);
				if (content.exists() && !content.delete()) {
					Logger.e(TAG, "Failed to delete partial file: " + trainedDataPath);
				}
			} finally {
				// Errors while closing are ignored, because by this point the copy has already
				// succeeded or failed.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						// do nothing
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// do nothing
					}
				}
			}
		}

		return cacheDirPath;
	}

	@Override
	protected synchronized OcrResult doTesseractOCR(final int w, final int h, final byte[] pixels, final int bytesPerPixel, final int bytesPerLine) {
		tessApi.setImage(pixels, w, h, bytesPerPixel, bytesPerLine);
		return new OcrResult(tessApi.getUTF8Text(), tessApi.meanConfidence());
	}

	@Override
	public void finalize() {
		// Frees the native engine when the wrapper is collected; no other method here releases it.
		tessApi.end();
	}

	@Override
	public String getCharset() {
		return "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
	}

	@Override
	public String getCharsetName() {
		return "crockford32";
	}
}
