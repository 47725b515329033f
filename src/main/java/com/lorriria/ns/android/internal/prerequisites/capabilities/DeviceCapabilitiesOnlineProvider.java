/*
 * Fetches this device's capabilities from the server and stores them through the persisted
 * provider. updateDeviceCapabilities sends an asynchronous GET for the current model. The reply
 * listener then passes the result or the error to the caller's callback on a background thread. On
 * success the new snapshot replaces the current one, keeps its force flags and listener, and is
 * saved to the cache file.
 */
package com.lorriria.ns.android.internal.prerequisites.capabilities;

import android.content.Context;
import android.os.Build;

import com.lorriria.android.tools.communication.GetQuery;
import com.lorriria.android.tools.communication.OnlineService;
import com.lorriria.android.tools.communication.OnlineServiceError;
import com.lorriria.android.tools.communication.OnlineServiceListener;
import com.lorriria.ns.android.online.api.ServerAccess;
import com.lorriria.ns.service.smic.dto.DeviceCapabilitiesQueryKeys;
import com.lorriria.ns.service.smic.dto.DeviceCapabilitiesReplyV2;
import com.lorriria.ns.service.smic.dto.DeviceCapabilitiesReplyVersion;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.HttpStatus;

public class DeviceCapabilitiesOnlineProvider extends DeviceCapabilitiesPersistedProvider {

	private final OnlineService<Void, DeviceCapabilitiesReplyV2> service;

	public DeviceCapabilitiesOnlineProvider(Context context, int connectionTimeoutInMs, ServerAccess serverAccess) {
		super(context, serverAccess.getServerUrl());
		// The superclass constructor runs first and may load a cached snapshot for this server;
		// {deviceModel} is filled in for each request.
		service = createOnlineService(connectionTimeoutInMs, serverAccess, "/api/v2.1/smic/capabilities/device/{deviceModel}");
	}

	private OnlineService<Void, DeviceCapabilitiesReplyV2> createOnlineService(int connectionTimeoutInMs,
			ServerAccess serverAccess, String relativeUrl) {
		String serviceUrl = buildServiceUrl(serverAccess, relativeUrl);
		return new OnlineService<Void, DeviceCapabilitiesReplyV2>(connectionTimeoutInMs, serviceUrl)
				.withApiKey(serverAccess.getApiKey());
	}

	public void updateDeviceCapabilities(CapabilitiesUpdateCallback callback) {
		// Build.MODEL goes into the URL path and Build.DEVICE into a query parameter.
		String modelWithoutName = Build.MODEL;
		String name = Build.DEVICE;
		requestCapabilities(modelWithoutName, name, callback);
	}

	public interface CapabilitiesUpdateCallback {

		/**
		 * Call when the request succeed. capabilities are updated.
		 */
		public void notifyCapabilitiesAreKnown();

		/**
		 * Call when the request fail. capabilities haven't changed. 
		 * @param error contains the error and a comment
		 */
		public void notifyFailedGettingCapabilities(OnlineServiceError error);
	}

	private String buildServiceUrl(ServerAccess serverAccess, String relativeUrl) {
		String serviceBaseUrl = serverAccess.getServerUrl();
		return serviceBaseUrl + relativeUrl;
	}

	private void requestCapabilities(String modelWithoutNameVariations, String oldModelName,
			CapabilitiesUpdateCallback callback) {
		GetQuery request = new GetQuery();
		request.addUriVariable("deviceModel", modelWithoutNameVariations);
		request.addParameter(DeviceCapabilitiesQueryKeys.DEVICE_NAME.name(), oldModelName);
		// Asks for the V2 reply shape, which the listener parses as DeviceCapabilitiesReplyV2.
		request.addParameter(DeviceCapabilitiesQueryKeys.REPLY_VERSION.name(), DeviceCapabilitiesReplyVersion.V2.name());
		service.callServiceAsGet(request, new CapabilitiesReplyListener(this, callback), DeviceCapabilitiesReplyV2.class);
	}


	private static class CapabilitiesReplyListener implements OnlineServiceListener<DeviceCapabilitiesReplyV2> {

		private final CapabilitiesUpdateCallback callback;
		private final DeviceCapabilitiesProvider provider;
		/**
		 * Static, so every listener of every provider shares one thread; callbacks run there one
		 * at a time, in submission order.
		 */
		private static final ExecutorService executor = Executors.newSingleThreadExecutor();

		CapabilitiesReplyListener(DeviceCapabilitiesProvider provider, CapabilitiesUpdateCallback callback) {
			this.callback = callback;
			this.provider = provider;
		}

		@Override
		public void receivedNotFoundError() {
			// A 404 is reported as a client error with status 404 and an empty comment, through
			// the same failure callback as other errors.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.notifyFailedGettingCapabilities(
								new OnlineServiceError(OnlineServiceError.ErrorKind.CLIENT_ERROR, HttpStatus.NOT_FOUND.value(), ""));
					}
				}
			});
		}

		@Override
		public void receivedServiceError(final OnlineServiceError error) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					if (callback != null) {
						callback.notifyFailedGettingCapabilities(error);
					}
				}
			});
		}

		@Override
		public void receivedServiceResponse(final DeviceCapabilitiesReplyV2 reply) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Passing the current capabilities carries over their force flags and
					// listener; setCapabilities then saves the new snapshot because it is not yet
					// persisted. The callback runs only after the replacement.
					provider.setCapabilities(new CachedDeviceCapabilities(reply, provider.getCapabilities()));
					if (callback != null) {
						callback.notifyCapabilitiesAreKnown();
					}
				}
			});
		}
	}
}
