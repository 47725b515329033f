/*
 * Jackson bean holding the project names of a reply, with unknown properties skipped.
 */
package com.lorriria.ns.service.configuration.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The names of the projects the server holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NSProjectsNamesReply implements NSProjectConfigurationGenericReply {

	/**
	 * Empty by default, so a reply without the property gives no names rather than null.
	 */
	private String[] projectsNames = new String[0];

	public String[] getProjectsNames() {
		return projectsNames;
	}

	public void setProjectsNames(String[] projectsNames) {
		this.projectsNames = projectsNames;
	}
}
