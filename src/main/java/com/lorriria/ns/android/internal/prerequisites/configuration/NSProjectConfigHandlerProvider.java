/*
 * Supplies raw and standard config handlers and whether the raw one really is raw.
 */
package com.lorriria.ns.android.internal.prerequisites.configuration;

public interface NSProjectConfigHandlerProvider {

	NSProjectConfigHandler getProjectRawConfigHandler();
	NSProjectConfigHandler getProjectStdConfigHandler();
	boolean isRawConfigActuallyARawVariant();

}
