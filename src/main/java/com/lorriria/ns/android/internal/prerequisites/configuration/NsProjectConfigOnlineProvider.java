/*
 * Keeps the config for one server and one project name and variant, and refreshes it from the
 * server on request. updateProjectConfig sends the current name and variant through the service
 * client. On a background thread, the reply listener builds an NSProjectConfigHandler from the
 * reply, sets it as the current config and reports success, or else reports the error text. Labels
 * taken from the server URL and the reply file name become the handler's debug source.
 */
package com.lorriria.ns.android.internal.prerequisites.configuration;

import android.content.Context;

import com.lorriria.android.tools.communication.OnlineServiceError;
import com.lorriria.ns.android.online.api.ServerAccess;
import com.lorriria.ns.service.configuration.dto.NSProjectConfigurationReply;
import com.lorriria.ssavp.logger.Logger;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NsProjectConfigOnlineProvider extends NsProjectConfigFileCache {

	private static final String logTag = NsProjectConfigOnlineProvider.class.getName();

	private final String serverLabel;
	/**
	 * Null until a name is set, and updateProjectConfig does nothing while it is null. The variant
	 * starts empty, which is also what setProjectName(String) passes.
	 */
	private String projectName = null;
	private String projectVariant = "";

	protected final NsProjectConfigurationServiceClient service;

	public NsProjectConfigOnlineProvider(Context context, int connectionTimeoutInMs, ServerAccess serverAccess,
			String projectName) {
		this(context, connectionTimeoutInMs, serverAccess);
		setProjectName(projectName);
	}

	public NsProjectConfigOnlineProvider(Context context, int connectionTimeoutInMs, ServerAccess serverAccess,
			String projectName, String projectVariant) {
		this(context, connectionTimeoutInMs, serverAccess);
		setProjectName(projectName, projectVariant);
	}

	static String extractUrlLabel(String url) {
		// Captures the first host label and the first path segment: an https .com URL whose host
		// starts with prod. and whose path starts with /ns gives ns(prod). Any other URL is logged
		// and returned unchanged.
		final Pattern pattern = Pattern.compile("https://(\\w+)\\.[\\w\\.\\-\\.]+\\.com/(\\w+)($|/).*");
		Matcher matcher = pattern.matcher(url);
		if (matcher.matches()) {
			return matcher.group(2) + "(" + matcher.group(1) + ")";
		} else {
			Logger.w(logTag, "No match in url:'" + url + "'");
			return url;
		}
	}

	/**
	 * The superclass receives the server URL before the service client exists; the public
	 * constructors then call setProjectName.
	 */
	protected NsProjectConfigOnlineProvider(Context context, int connectonTimeOutInMs, ServerAccess serverAccess) {
		super(context, serverAccess.getServerUrl());
		Logger.d(logTag, "new NsProjectConfigOnlineProvider");
		service = new NsProjectConfigurationServiceClient(connectonTimeOutInMs, serverAccess);
		serverLabel = extractUrlLabel(serverAccess.getServerUrl());
	}

	public boolean isANewProject(String projectName) {
		String currentProjectName = this.projectName;
		return currentProjectName == null || !currentProjectName.equals(projectName);
	}

	public void setProjectName(String projectName, String projectVariant) {
		// Only a changed name or variant replaces the fields; setting the same pair again changes
		// nothing.
		if (isANewProject(projectName) || isDifferentVariant(projectVariant)) {
			Logger.d(logTag, "setProjectName " + projectName + "," + projectVariant + " reset ");
			this.projectName = projectName;
			this.projectVariant = projectVariant;
			// Loads the config saved by the parent class for this project and variant, if any.
			loadSavedConfig(projectName, projectVariant);
		}
	}

	public void setProjectName(String projectName) {
		setProjectName(projectName, "");
	}

	public void updateProjectConfig(ConfigUpdateCallback callback) {
		String currentProjectName = projectName;
		// With no project name, no request is sent and the callback is never called.
		if (currentProjectName != null) {
			service.requestConfig(currentProjectName, projectVariant, new ConfigReplyListener(this, callback));
		}
	}

	private String extractVariantName(final NSProjectConfigurationReply reply) {
		final String variant = reply.getVariant();
		// A variant starting with default maps to an empty use case; any other keeps the text
		// before its first dash, so raw-v2 becomes raw.
		if (variant.startsWith("default")) {
			return "";
		}
		final String[] split = variant.split("-");
		return split[0];
	}

	private boolean isDifferentVariant(String projectVariant) {
		return !this.projectVariant.equals(projectVariant);
	}

	private static class ConfigReplyListener implements NsProjectConfigurationServiceReplyListener<NSProjectConfigurationReply> {

		private final ConfigUpdateCallback callback;
		private final NsProjectConfigOnlineProvider provider;
		/**
		 * Static, so replies for all providers are handled one at a time on one shared thread.
		 */
		private static final ExecutorService executor = Executors.newSingleThreadExecutor();

		ConfigReplyListener(NsProjectConfigOnlineProvider provider, ConfigUpdateCallback callback) {
			this.provider = provider;
			this.callback = callback;
		}

		@Override
		public void onOnlineConfigurationError(final OnlineServiceError error) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					Logger.e(logTag,
							"Config synchro error " + error.getKind() + " " + error.getDebugInformation());
					if (callback != null) {
						callback.notifyFailedUpdatingConfig(error.getDebugInformation());
					}
				}
			});
		}

		@Override
		public void onOnlineConfigurationReply(final NSProjectConfigurationReply reply) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The config is set before the callback runs. A parse failure leaves the
						// current config unchanged and reports the exception message.
						provider.setConfig(provider.buildConfigHandler(reply));
						if (callback != null) {
							callback.notifyConfigIsKnown();
						}

					} catch (InvalidObjectException e) {
						Logger.e(logTag, "Config synchro error ", e);
						if (callback != null) {
							callback.notifyFailedUpdatingConfig(e.getMessage());
						}
					}
				}
			});
		}
	}

	private String buildRemoteFileLabel(NSProjectConfigurationReply reply) {
		return "Remote " + serverLabel + "::" + reply.getFilename();

	}

	private NSProjectConfigHandler buildConfigHandler(NSProjectConfigurationReply reply) throws InvalidObjectException {
		Logger.v(logTag, "makeConfigHandler for variant " + reply.getVariant());
		try {
			// The extracted variant name becomes the use case, and the remote label becomes the
			// debug source.
			return new NSProjectConfigHandler(reply.getConfig(), reply.getProjectName(), extractVariantName(reply), reply.getFilename(),
					buildRemoteFileLabel(reply));
		} catch (IOException e) {
			Logger.e(logTag, "Failed to read config " + reply.getProjectName() + " : " + reply.getConfig(), e);
			e.printStackTrace();
			// The parse failure is rethrown as InvalidObjectException, whose message names only
			// the project, for the listener to report.
			throw new InvalidObjectException("Failed to read config for " + reply.getProjectName());
		}
	}

	public interface ConfigUpdateCallback {

		/**
		 * Call when the request succeed. project config is updated.
		 */
		public void notifyConfigIsKnown();

		/**
		 * Call when the request fail. project config haven't changed. 
		 * @param debugComment contains the error and a comment
		 */
		public void notifyFailedUpdatingConfig(String debugComment);
	}

}
