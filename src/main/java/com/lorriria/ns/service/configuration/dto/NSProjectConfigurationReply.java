/*
 * Plain Jackson bean filled through its setters, with unknown JSON properties ignored. Its
 * commands and server version also serve the smart-actions reply interface.
 */
package com.lorriria.ns.service.configuration.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.service.smartactions.dto.Command;
import com.lorriria.ns.service.smartactions.dto.SmartActionsReply;

/**
 * The configuration of a project: its YAML text, with the variant and file it came from, and the server's smart
 * actions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NSProjectConfigurationReply implements NSProjectConfigurationGenericReply, SmartActionsReply {

	private String projectName;
	private String variant;
	private String filename;
	private String config;
	/**
	 * Null when the reply has no commands; getCommands returns this array itself.
	 */
	private Command[] commands;
	/**
	 * Starts as an empty string, so a reply without this property still yields a non-null version
	 * unless the JSON sets it to null.
	 */
	private String serverVersion = "";

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @return the project's YAML text
	 */
	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	@Override
	public Command[] getCommands() {
		return commands;
	}

	public void setCommands(Command[] commands) {
		this.commands = commands;
	}

	@Override
	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}
}
