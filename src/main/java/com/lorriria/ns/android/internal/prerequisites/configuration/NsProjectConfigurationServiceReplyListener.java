package com.lorriria.ns.android.internal.prerequisites.configuration;

import com.lorriria.android.tools.communication.OnlineServiceError;
import com.lorriria.ns.service.configuration.dto.NSProjectConfigurationGenericReply;

/**
 * Listener for NsProjectConfigurationServiceClient replies. For each request, only one of its callbacks is called.
 *
 * @param <REPLY_TYPE> the type of the service reply.
 */
public interface NsProjectConfigurationServiceReplyListener<REPLY_TYPE extends NSProjectConfigurationGenericReply> {
	/**
	 * Called when the service replies successfully with a configuration.
	 *
	 * @param response the configuration.
	 */
	void onOnlineConfigurationReply(REPLY_TYPE response);

	/**
	 * Called when the request fails (not found, communication error or server error)
	 */
	void onOnlineConfigurationError(OnlineServiceError error);
}
