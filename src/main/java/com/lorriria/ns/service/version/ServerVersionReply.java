/*
 * Contract for replies that report the server's version string.
 */
package com.lorriria.ns.service.version;

public interface ServerVersionReply {

	String getServerVersion();
}
