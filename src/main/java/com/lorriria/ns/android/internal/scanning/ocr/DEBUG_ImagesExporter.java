/*
 * Writes monochrome images to external storage as PNG files and passes each file to the media
 * scanner. The single enum instance keeps a folder and a counter. The first save creates a folder
 * named with the current time. Every later save in the same process goes into that folder as
 * img0.png, img1.png and so on.
 */
package com.lorriria.ns.android.internal.scanning.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ssavp.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The single constant gives one shared exporter, so the folder and counter are common to all
 * callers.
 */
public enum DEBUG_ImagesExporter {
	INSTANCE;

	private static String TAG = DEBUG_ImagesExporter.class.getSimpleName();

	private File path = null;

	private static final String FOLDER = "DEBUG_IMAGES";

	private int imgCount = 0;

	private void ensurePath() {
		// Runs once per process; if the folder cannot be created, the failure shows up when the
		// file is opened, and the catch in saveImage logs it.
		if (path == null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
			path = new File(Environment.getExternalStorageDirectory().toString() + "/" + FOLDER + "/" + formatter.format(new Date()));
			path.mkdirs();
		}
	}

	private static Bitmap makeBitmap(final byte[] pixels, final int w, final int h) {

		final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Pixels are row-major at one unsigned byte each; the byte is copied into red,
				// green and blue with full alpha, which gives a gray pixel.
				final int p = pixels[y * w + x] & 0xFF;
				b.setPixel(x, y, Color.argb(0xFF, p, p, p));
			}
		}

		return b;
	}

	public void saveImage(Context ctx, MonochromeImage img) {
		if (img != null) {
			try {
				// The counter advances before anything can fail, so a failed save leaves a gap in
				// the numbering.
				String fname = "img" + (imgCount++);

				ensurePath();
				Logger.v(TAG, "Saving image to " + path.getAbsolutePath());
				File file = new File(path, fname + ".png");

				OutputStream fOut = new FileOutputStream(file);

				Bitmap pictureBitmap = makeBitmap(img.getPixels(), img.getWidth(), img.getHeight());

				pictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();

				// The callbacks do nothing; the call only hands the new file to the media scanner.
				MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onMediaScannerConnected() {

					}

					@Override
					public void onScanCompleted(String path, Uri uri) {

					}
				});
			} catch (Exception e) {
				// Any failure is logged and not rethrown.
				Logger.e(TAG, "Failed saving image ", e);
			}
		} else {
			Logger.v(TAG, "NOT Saving null image");
		}
	}
}
