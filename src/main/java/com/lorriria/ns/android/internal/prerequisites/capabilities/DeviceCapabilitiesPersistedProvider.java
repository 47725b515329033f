/*
 * Adds a file cache to the capabilities provider: one private file per server URL, read once at
 * construction and rewritten whenever a new, unsaved CachedDeviceCapabilities is set. Read and
 * write failures are only logged, and the current capabilities stay as they were.
 */
package com.lorriria.ns.android.internal.prerequisites.capabilities;

import android.content.Context;
import android.util.Base64;

import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ssavp.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DeviceCapabilitiesPersistedProvider extends DeviceCapabilitiesProvider {

	private static final String logTag = DeviceCapabilitiesPersistedProvider.class.getSimpleName();
	private final String cacheFileName;
	private final Context context;

	DeviceCapabilitiesPersistedProvider(Context context, String serverUrl) {
		cacheFileName = encodeFileName(serverUrl);
		// context must be set before loading, because loading calls the overridden
		// setCapabilities, which uses it.
		this.context = context;
		if (context.getFileStreamPath(cacheFileName).exists()) {
			loadCapabilitiesFromFile();
		}
	}

	private static void saveCapabilitiesToFile(Context context, String fileName, CachedDeviceCapabilities capabilities) {
		try {
			DataOutputStream dos = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			try {
				capabilities.writeTo(dos);
			} finally {
				dos.close();
			}
		} catch (IOException e) {
			Logger.e(logTag, "Failed saving capabilities to file", e);
		}
	}

	private void loadCapabilitiesFromFile() {
		try {
			DataInputStream dis = new DataInputStream(context.openFileInput(cacheFileName));
			try {
				setCapabilities(new CachedDeviceCapabilities(dis));
			} finally {
				dis.close();
			}
		} catch (IOException e) {
			Logger.e(logTag, "Failed loading capabilities from file ", e);
		}
	}

	private String encodeFileName(String serverUrl) {
		// Base64 of the URL bytes keeps each server in its own file under a fixed prefix.
		return "smic" + Base64.encodeToString(serverUrl.getBytes(), Base64.DEFAULT);
	}

	@Override
	protected void setCapabilities(DeviceCapabilities capabilities) {
		super.setCapabilities(capabilities);
		if (capabilities instanceof CachedDeviceCapabilities) {
			final CachedDeviceCapabilities cast = (CachedDeviceCapabilities) capabilities;
			// A snapshot just loaded from the file is already persisted, so loading never writes
			// the file back.
			if (!cast.isPersisted()) {
				saveCapabilitiesToFile(context, cacheFileName,cast );
			}
		}
	}
}
