/*
 * Reply contract that adds a command array to the server version.
 */
package com.lorriria.ns.service.smartactions.dto;

import com.lorriria.ns.service.version.ServerVersionReply;

public interface SmartActionsReply extends ServerVersionReply {

	Command[] getCommands();
}
