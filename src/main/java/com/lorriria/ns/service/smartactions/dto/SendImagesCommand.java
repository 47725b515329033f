/*
 * Command whose name is fixed to SendImagesCommand and which adds no fields of its own.
 */
package com.lorriria.ns.service.smartactions.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendImagesCommand extends Command {

	public SendImagesCommand() {
		super("SendImagesCommand");
	}
}
