/*
 * Keeps one project configuration per owner key, project name and use case in app-private files.
 * loadSavedConfig clears the inherited config and, when the matching file exists, reads it and
 * passes it to setConfig. setConfig stores the handler in the parent and writes it to disk unless
 * the handler reports it is already persisted. Read and write failures are only logged, so callers
 * are left with an empty or unchanged config rather than an exception.
 */
package com.lorriria.ns.android.internal.prerequisites.configuration;

import android.content.Context;
import android.util.Base64;

import com.lorriria.ssavp.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Caches project configurations in private files. Errors when reading or writing a cached config are only logged.
 */
class NsProjectConfigFileCache extends NsProjectConfigProvider {

	private static final String logTag = "a";

	private final Context context;
	private final String ownerKey;


	public NsProjectConfigFileCache(Context context, String ownerKey) {
		this.context = context;
		this.ownerKey = ownerKey;
	}

	/**
	 * Clearing first means a missing or unreadable file leaves no config from an earlier project
	 * or use case.
	 */
	void loadSavedConfig(String projectName, String useCase) {
		super.clearConfig();
		String configFileName = buildFileName(ownerKey, projectName, useCase);
		if (context.getFileStreamPath(configFileName).exists()) {
			readConfigFile(configFileName);
		}
	}

	private void readConfigFile(String configFileName) {
		try (// Read Config from file
		     DataInputStream dataInputStream = new DataInputStream(context.openFileInput(configFileName))) {
			setConfig(new NSProjectConfigHandler(dataInputStream));
		} catch (IOException e) {
			Logger.e(logTag, "Failed reading config from file ", e);
		}
	}

	private static void writeConfigFile(Context context, String configFileName, NSProjectConfigHandler configHandler) {
		try (DataOutputStream dataOutputStream = new DataOutputStream(
				context.openFileOutput(configFileName, Context.MODE_PRIVATE))) {
			configHandler.writeTo(dataOutputStream);
		} catch (IOException e) {
			Logger.e(logTag, "Failed saving config to file ", e);
		}
	}

	// owner key is Base64 encoded
	private String buildFileName(String ownerKey, String projectName, String useCase) {
		// The name is "config_", then the Base64 of the owner key's bytes, the project name, an
		// underscore and the use case, so an empty use case still ends in an underscore; loading
		// and saving both call this, which lets them find the same file.
		return "config_"
				+ Base64.encodeToString(ownerKey.getBytes(), Base64.DEFAULT)
				+ projectName
				+ '_'
				+ useCase;
	}

	@Override
	void setConfig(NSProjectConfigHandler configHandler) {
		super.setConfig(configHandler);
		// persist config only if it is not already persisted
		if (!configHandler.isPersisted()) {
			String configFileName = buildFileName(ownerKey,
					configHandler.getProjectName(),
					configHandler.getUseCase());
			writeConfigFile(context, configFileName, configHandler);
		}
	}

}
