/*
 * Supplies one shared prerequisites provider, created lazily, which hands readiness work to its
 * online superclass and checks missing dangerous permissions through
 * NSScannerDangerousPermissionsChecker.
 */
package com.lorriria.ns.android.api.scanning;

import android.content.Context;

import com.lorriria.ns.android.internal.prerequisites.NsPrerequisitesOnlineProvider;
import com.lorriria.ns.android.internal.scanning.helpers.NSScannerDangerousPermissionsChecker;
import com.lorriria.ns.android.online.api.ServerAccess;

import java.util.Set;

/**
 * Default implementation of the NsPrerequisites.
 */
public class NsPrerequisitesDefaultProvider extends NsPrerequisitesOnlineProvider {

	private static NsPrerequisitesDefaultProvider INSTANCE = null;

	private NsPrerequisitesDefaultProvider() {
		super();
	}

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static NsPrerequisitesDefaultProvider getUniqueInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NsPrerequisitesDefaultProvider();
		}
		return INSTANCE;
	}

	@Override
	public void ensurePrerequisites(EnsuringPrerequisitesCallback callback, String configName, ServerAccess serverAccess, Context ctxt) {
		// The interface form has no variant, so it forwards an empty variant string to the
		// overload that takes one.
		ensurePrerequisites(callback, configName, "", serverAccess, ctxt);
	}

	@Override
	public Set<String> getSetOfMissingDangerousPermissions(Context ctxt) {
		return NSScannerDangerousPermissionsChecker.INSTANCE.getMissingButRequiredDangerousPermissions(ctxt);
	}

	public void ensurePrerequisites(EnsuringPrerequisitesCallback callback, String configName, String variant, ServerAccess serverAccess, Context ctxt) {
		// Hands every argument, including the variant and the callback, to the superclass's
		// asynchronouslyEnsureReadyToStart.
		super.asynchronouslyEnsureReadyToStart(callback, configName, variant, serverAccess, ctxt);
	}

}
