/*
 * Issues GET requests for one project's configuration or for the list of project names, and hands
 * the outcome to a NsProjectConfigurationServiceReplyListener. Each request builds a GetQuery
 * whose "target" URI variable is either the project name or "listall". The query goes to an
 * OnlineService built with the caller's timeout, the server URL plus path, and the API key.
 * Replies pass through a ReplyForwarder, which moves every callback onto one shared background
 * thread. buildUrl and createService are protected so that subclasses can change the endpoint or
 * the service object.
 */
package com.lorriria.ns.android.internal.prerequisites.configuration;

import com.lorriria.android.tools.communication.GetQuery;
import com.lorriria.android.tools.communication.OnlineService;
import com.lorriria.android.tools.communication.OnlineServiceError;
import com.lorriria.android.tools.communication.OnlineServiceListener;
import com.lorriria.ns.android.internal.parameters.SmartActions;
import com.lorriria.ns.android.online.api.ServerAccess;
import com.lorriria.ns.service.ConfigVariantHolder;
import com.lorriria.ns.service.configuration.dto.NSProjectConfigurationGenericReply;
import com.lorriria.ns.service.configuration.dto.NSProjectConfigurationQuery;
import com.lorriria.ns.service.configuration.dto.NSProjectConfigurationReply;
import com.lorriria.ns.service.configuration.dto.NSProjectsNamesReply;
import com.lorriria.ns.service.smartactions.dto.SmartActionsReply;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.HttpStatus;

/**
 * Encapsulates the OnlineService (network) used to request project configurations and project names.
 */
public class NsProjectConfigurationServiceClient {

	private final OnlineService<NSProjectConfigurationQuery, NSProjectConfigurationReply> configService;
	private final OnlineService<NSProjectConfigurationQuery, NSProjectsNamesReply> projectsNamesService;

	public NsProjectConfigurationServiceClient(int timeoutMillis, ServerAccess serverAccess) {
		this(timeoutMillis, serverAccess, "/api/v2.1/configuration/nsproject/{target}");
	}

	/**
	 * Both services are built from the same path and differ only in the reply class they parse;
	 * the "target" variable chooses what the server returns.
	 */
	protected NsProjectConfigurationServiceClient(int timeoutMillis, ServerAccess serverAccess, String serviceUriPath) {
		configService = createService(timeoutMillis,
				serverAccess,
				serviceUriPath);
		projectsNamesService = createService(timeoutMillis,
				serverAccess,
				serviceUriPath);
	}

	/**
	 * Plain concatenation with no separator handling: a server URL U and the default path give U +
	 * "/api/v2.1/configuration/nsproject/{target}", and {target} is filled in per request.
	 */
	protected String buildUrl(ServerAccess serverAccess, String serviceUriPath) {
		return serverAccess.getServerUrl() + serviceUriPath;
	}

	/**
	 * The reply type comes only from the assignment target, so one factory serves both fields;
	 * every service it creates carries the API key from serverAccess.
	 */
	protected <REPLY>
	OnlineService<NSProjectConfigurationQuery, REPLY> createService(
			int timeoutMillis,
			ServerAccess serverAccess,
			String serviceUriPath) {
		return new OnlineService<NSProjectConfigurationQuery, REPLY>(timeoutMillis,
				buildUrl(serverAccess, serviceUriPath))
				.withApiKey(serverAccess.getApiKey());
	}

	/**
	 * Assume no use case
	 */
	public void requestConfig(String projectName,
	                          NsProjectConfigurationServiceReplyListener<NSProjectConfigurationReply> listener) {
		// Passes an empty use case, which makes the other overload leave out the use case
		// parameter.
		requestConfig(projectName, "", listener);
	}

	/**
	 * @param useCase if none, pass an empty string
	 */
	public void requestConfig(String projectName, String useCase,
	                          NsProjectConfigurationServiceReplyListener<NSProjectConfigurationReply> listener) {
		GetQuery query = new GetQuery();
		query.addUriVariable("target", projectName);
		// Platform and device model are sent on every configuration request as variant parameters.
		query.addParameter(ConfigVariantHolder.VariantsKeys.PLATFORM.getKey(), NSProjectConfigHandler.getPlatform());
		query.addParameter(ConfigVariantHolder.VariantsKeys.DEVICEMODEL.getKey(), NSProjectConfigHandler.getDeviceModel());
		// useCase must not be null, because length() is called on it; an empty string sends no use
		// case parameter.
		if (useCase.length() > 0) {
			query.addParameter(ConfigVariantHolder.VariantsKeys.USECASE.getKey(), useCase);
		}
		configService.callServiceAsGet(query, new ReplyForwarder<NSProjectConfigurationReply>(listener),
				NSProjectConfigurationReply.class);
	}

	public void requestProjectsNames(NsProjectConfigurationServiceReplyListener<NSProjectsNamesReply> listener) {
		GetQuery query = new GetQuery();
		// "listall" takes the place of a project name here, and no platform, device or use case
		// parameters are sent.
		query.addUriVariable("target", "listall");
		projectsNamesService.callServiceAsGet(query, new ReplyForwarder<NSProjectsNamesReply>(listener),
				NSProjectsNamesReply.class);
	}

	/**
	 * Delegates all callbacks to provided NsProjectConfigurationServiceReplyListener onto single thread executor
	 */
	private static class ReplyForwarder<REPLY_TYPE extends NSProjectConfigurationGenericReply>
			implements OnlineServiceListener<REPLY_TYPE> {
		/**
		 * Static, so every forwarder of every client shares one worker thread; listener callbacks
		 * never overlap and run in the order they were queued, off the thread that delivered the
		 * reply.
		 */
		private final static ExecutorService executor = Executors.newSingleThreadExecutor();
		private final NsProjectConfigurationServiceReplyListener<REPLY_TYPE> listener;

		ReplyForwarder(NsProjectConfigurationServiceReplyListener<REPLY_TYPE> listener) {
			this.listener = listener;
		}

		/**
		 * A not-found reply becomes a CLIENT_ERROR OnlineServiceError with status 404 and an empty
		 * message, so listeners handle it through the same error callback as other failures.
		 */
		@Override
		public void receivedNotFoundError() {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					listener.onOnlineConfigurationError(new OnlineServiceError(OnlineServiceError.ErrorKind.CLIENT_ERROR,
							HttpStatus.NOT_FOUND.value(), ""));
				}
			});
		}

		@Override
		public void receivedServiceError(final OnlineServiceError error) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					listener.onOnlineConfigurationError(error);
				}
			});
		}

		@Override
		public void receivedServiceResponse(final REPLY_TYPE response) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// A reply that is also a SmartActionsReply is applied to the global
					// SmartActions before the listener is called, so the listener already sees the
					// updated state.
					if (response instanceof SmartActionsReply) {
						SmartActions.INSTANCE.apply((SmartActionsReply) response);
					}
					listener.onOnlineConfigurationReply(response);
				}
			});
		}
	}

}
