/*
 * Signals missing permissions, keeping the set as given and listing its names in the message.
 */
package com.lorriria.ns.android.api.scanning.exceptions;

import java.util.Set;

public class NSScannerMissingPermissionsException extends NSScannerCameraException {

	private final Set<String> missingPermissions;

	public NSScannerMissingPermissionsException(Set<String> missingPermissions) {
		super(makeMessage(missingPermissions));
		this.missingPermissions = missingPermissions;
	}

	/**
	 * Static so it can run inside the super call, before the field is set; it joins names with ",
	 * " after the prefix, so {A, B} ends in "A, B" and an empty set leaves only the prefix.
	 */
	private static String makeMessage(Set<String> dangerousPermissions) {
		final StringBuilder sb = new StringBuilder("Required dangerous permissions are not granted: ");
		boolean firstAppended = true;
		for (String p : dangerousPermissions) {
			if (firstAppended) {
				firstAppended = false;
			} else {
				sb.append(", ");
			}
			sb.append(p);
		}
		return sb.toString();
	}

	public Set<String> getMissingPermissions() {
		return missingPermissions;
	}
}
