package com.lorriria.ns.service.smartactions.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A command the server sends with its replies. Its name selects its class; an unknown name gives a plain Command.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "name",
		visible = true, defaultImpl = Command.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = SendImagesCommand.class, name = "SendImagesCommand") })
public class Command {

	private final String name;

	// With visible = true the "name" type id also reaches this constructor. getName then returns
	// it for both known and unknown commands.
	@JsonCreator
	public Command(@JsonProperty("name") String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
