/*
 * Wraps one project configuration: its raw text, the NSProject parsed from it, the project name,
 * the source file name, a debug label, the creation time, and variant values for use case,
 * platform and device model. Instances come from a server reply, from a stream written by writeTo,
 * or from a ready NSProject for mocks. Equality and hashing use only the config text.
 */
package com.lorriria.ns.android.internal.prerequisites.configuration;

import android.os.Build;

import com.lorriria.ns.service.ConfigVariantHolder;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.stamp.serialization.NSProjectSerializationTools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NSProjectConfigHandler {

	private final String configText;
	private final String debugConfigSource;
	private final long creationTimeMs;
	private final String projectName;
	private final ConfigVariantHolder variantHolder;
	private final NSProject nsProject;
	private final String configFileName;

	/**
	 * Loaded from or saved to file
	 */
	private boolean persisted = false;

	public NSProjectConfigHandler(String config, String projectName, String useCase, String configFileName,
			String debugConfigSource) throws IOException {
		configText = config;
		// Parsing runs first, so text that fails to parse throws IOException and no handler is
		// built.
		nsProject = parseProject(config);
		this.debugConfigSource = debugConfigSource;
		this.configFileName = configFileName;
		this.creationTimeMs = System.currentTimeMillis();
		this.projectName = projectName;
		variantHolder = buildVariantHolder(useCase);
	}

	/**
	 * Warning this for mock, creationTime doesn't make sense (could be the creation time of the source object)
	 */
	@Deprecated
	public NSProjectConfigHandler(NSProject nsProject, String debugConfigSource) {
		this.nsProject = nsProject;
		this.debugConfigSource = debugConfigSource;
		configFileName = "mock";
		this.creationTimeMs = System.currentTimeMillis();
		// Every mock handler has this same text, so any two of them compare equal.
		configText = "MOCK";
		projectName = nsProject.getName();
		variantHolder = buildVariantHolder("mock");
	}

	static String getDeviceModel() {
		return Build.MODEL;
	}

	private static NSProject parseProject(String config) throws IOException {
		return NSProjectSerializationTools.INSTANCE.read(new StringReader(config));
	}

	/**
	 * Reads in writeTo's order: text, debug label, time, project name, use case, then an optional
	 * file name. The text is parsed again, and the platform and device model are recomputed rather
	 * than read.
	 */
	NSProjectConfigHandler(DataInputStream dis) throws IOException {
		configText = dis.readUTF();
		nsProject = parseProject(configText);
		debugConfigSource = dis.readUTF();
		creationTimeMs = dis.readLong();
		projectName = dis.readUTF();
		variantHolder = buildVariantHolder(dis.readUTF());
		// A stream without the trailing file name gives an empty name, which isFileNameRawVariant
		// treats as not raw.
		if (dis.available() > 0) {
			configFileName = dis.readUTF();
		} else {
			configFileName = "";
		}

		persisted = true;
	}

	String getUseCase() {
		return variantHolder.getVariantValues().get(ConfigVariantHolder.VariantsKeys.USECASE.getKey());
	}

	boolean isPersisted() {
		return persisted;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		NSProjectConfigHandler other = (NSProjectConfigHandler) o;
		return configText.equals(other.configText);
	}

	public long getAgeInMs() {
		return System.currentTimeMillis() - creationTimeMs;
	}

	public String getConfigFileName() {
		return configFileName;
	}

	public ConfigVariantHolder getConfigVariantHolder() {
		return variantHolder;
	}

	public String getDebugConfigSource() {
		return debugConfigSource;
	}

	public NSProject getNsProject() {
		return nsProject;
	}

	public String getProjectName() {
		return projectName;
	}

	@Override
	public int hashCode() {
		return configText.hashCode();
	}

	public boolean isFileNameRawVariant() {
		// Looks for raw only from the first dash onward: proj-raw.cfg gives -raw.cfg and true,
		// while rawproj.cfg has no dash and gives false.
		int dashPosition = configFileName.indexOf("-");
		if (dashPosition == -1) {
			return false;
		}
		String variant = configFileName.substring(dashPosition);
		return variant.contains("raw");
	}

	private ConfigVariantHolder buildVariantHolder(String useCase) {
		ConfigVariantHolder holder = new ConfigVariantHolder();
		holder.setVariantValue(ConfigVariantHolder.VariantsKeys.USECASE, useCase);
		holder.setVariantValue(ConfigVariantHolder.VariantsKeys.PLATFORM, getPlatform());
		holder.setVariantValue(ConfigVariantHolder.VariantsKeys.DEVICEMODEL, getDeviceModel());
		return holder;
	}

	static String getPlatform() {
		return "android";
	}

	void writeTo(DataOutputStream dos) throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.ENGLISH);
		dos.writeUTF(configText);
		// The stored debug label is a cached-on timestamp plus the old label, so each save and
		// reload nests one more prefix.
		dos.writeUTF("Cached on " + sdf.format(new Date()) + " from " + debugConfigSource);
		dos.writeLong(creationTimeMs);
		dos.writeUTF(projectName);
		dos.writeUTF(getUseCase());
		dos.writeUTF(configFileName);
		persisted = true;
	}
}
