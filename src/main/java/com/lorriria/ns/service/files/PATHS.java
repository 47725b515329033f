/*
 * Holds the relative folder for uploaded images and builds unique file names made of a
 * fourteen-digit timestamp (yyyyMMddHHmmss), a hyphen and a random UUID.
 */
package com.lorriria.ns.service.files;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class PATHS {
	public static String IMAGE_UPLOAD_PATH = "uploads/images/";

	private static final DateFormat DATETIME_FORMAT_IN_FILENAME = new SimpleDateFormat("yyyyMMddHHmmss");

	public static String makeUniqueFileName() {
		return DATETIME_FORMAT_IN_FILENAME.format(new Date()) + '-' + UUID.randomUUID().toString();
	}

}
