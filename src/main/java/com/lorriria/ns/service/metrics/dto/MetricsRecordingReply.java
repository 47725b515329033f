/*
 * Reply to a metrics recording request, holding the server version and the commands to run, set
 * one by one or copied from another SmartActionsReply. getCommands never returns null, because a
 * missing array is replaced by an empty one on first read.
 */
package com.lorriria.ns.service.metrics.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.service.smartactions.dto.Command;
import com.lorriria.ns.service.smartactions.dto.SmartActionsReply;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricsRecordingReply implements SmartActionsReply {

	private Command[] commands;
	private String serverVersion = "";

	@Override
	public Command[] getCommands() {
		if (commands == null) {
			commands = new Command[0];
		}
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

	/**
	 * Copies the other reply's array reference, not its elements; a null array there becomes empty
	 * on the next getCommands call.
	 */
	public void setSmartActions(SmartActionsReply smartActionsReply) {
		serverVersion = smartActionsReply.getServerVersion();
		commands = smartActionsReply.getCommands();
	}
}
