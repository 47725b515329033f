package com.lorriria.ns.android.api.scanning;

import android.content.Context;

import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerNotReadyException;
import com.lorriria.ns.android.online.api.ServerAccess;

import java.util.Set;

/**
 * Provides the prerequisites to fill before using a subclass of {@link NSAbstractFragment}.
 */
public interface NsPrerequisitesProvider {

	interface EnsuringPrerequisitesCallback {

		/**
		 * Called when the prerequisites could not be made ready.
		 */
		void onFailedEnsuringPrerequisites(NSScannerNotReadyException e);

		void onNsPrerequisitesReady();

		/**
		 * Called when the prerequisites are ready except for required permissions that are not granted.
		 */
		void onNsPrerequisitesReadyExceptPermissions();

	}

	/**
	 * Returns required permissions that the user has not granted yet.
	 */
	Set<String> getSetOfMissingDangerousPermissions(Context ctxt);

	void ensurePrerequisites(EnsuringPrerequisitesCallback callback, String configName, ServerAccess serverAccess, Context ctxt);

	/**
	 * NSAbstractFragment.setPrerequisites accepts the provider only when this returns true.
	 */
	boolean isReady(Context ctxt);

	boolean configIsNsCoreCompliant();

	boolean stdConfigIsNsCoreCompliant();

	boolean rawConfigIsNsCoreCompliant();

	DeviceCapabilities getDeviceCapabilities();

}
