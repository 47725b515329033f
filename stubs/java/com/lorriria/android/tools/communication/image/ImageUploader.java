package com.lorriria.android.tools.communication.image;

import android.util.Log;

import com.lorriria.ns.service.files.PATHS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the upload of analysis images to the maker's file store (its address and access keys are not in the
 * files): the image is written, on a background thread, to uploads/images/ under the temporary directory.
 */
public enum ImageUploader {
	INSTANCE;

	private static final String TAG = "ImageUploader";

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void uploadImageAsynchronously(final byte[] data, final String fileName) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(System.getProperty("java.io.tmpdir"), PATHS.IMAGE_UPLOAD_PATH + fileName);
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					out.write(data);
				} catch (IOException e) {
					Log.e(TAG, "Failed to store image " + fileName, e);
				}
			}
		});
	}
}
