/*
 * Keeps the latest server smart-action state in a single enum-backed instance: apply copies a
 * reply into fields that callers then query.
 */
package com.lorriria.ns.android.internal.parameters;

import com.lorriria.ns.service.smartactions.dto.Command;
import com.lorriria.ns.service.smartactions.dto.SendImagesCommand;
import com.lorriria.ns.service.smartactions.dto.SmartActionsReply;
import com.lorriria.ssavp.logger.Logger;

public enum SmartActions {
	INSTANCE;

	private static final String TAG = "SmartActions";

	private boolean sendImages;
	private String serverVersion;
	private boolean allowsAsynchronouslySendingImages;

	SmartActions() {
		sendImages = false;
		serverVersion = "";
		allowsAsynchronouslySendingImages = false;
	}

	public void apply(SmartActionsReply smartActionsReply) {
		if (smartActionsReply.getCommands() != null) {
			Logger.i(TAG, "Updating smart actions (" + smartActionsReply.getCommands().length + ")");

			// Cleared before the loop so a reply without any SendImagesCommand turns image sending
			// off; a null command array leaves the previous value.
			sendImages = false;

			for (Command c : smartActionsReply.getCommands()) {
				Logger.i(TAG, "Applying smart action " + c.getName());
				if (c instanceof SendImagesCommand) {
					sendImages = true;
				}
			}
		} else {
			Logger.i(TAG, "Updating smart actions (null)");
		}

		// A null version becomes "", which disables asynchronous sending.
		serverVersion = smartActionsReply.getServerVersion() != null ? smartActionsReply.getServerVersion() : "";
		this.allowsAsynchronouslySendingImages = doesServerSupportAsynchronouslySentImages(serverVersion);

		Logger.d(TAG, "Updating serverVersion " + serverVersion + ", allowsAsynchronouslySendingImages=" + allowsAsynchronouslySendingImages);
	}

	public boolean doesAllowAsynchronouslySendingImages() {
		return allowsAsynchronouslySendingImages;
	}

	/**
	 * Needs exactly three dot-separated parts and at least 1.7: "1.7.0" and "2.x.0" give true
	 * because the minor is not parsed above major 1, while "1.6.9" and "2.0" give false, and
	 * "1.x.0" gives false through the caught NumberFormatException.
	 */
	boolean doesServerSupportAsynchronouslySentImages(String serverVersion) {
		if (serverVersion.length() > 0) {
			String[] splitVersion = serverVersion.split("\\.");
			if (splitVersion.length == 3) {

				try {
					int major = Integer.parseInt(splitVersion[0]);

					// the minor part is only parsed for major version 1
					return (major > 1 || (major == 1 && Integer.parseInt(splitVersion[1]) >= 7));
				} catch (NumberFormatException ex) {
					// major or minor aren't integers
				}
			}
		}
		return false;
	}

	public boolean isSendImages() {
		return sendImages;
	}


}
