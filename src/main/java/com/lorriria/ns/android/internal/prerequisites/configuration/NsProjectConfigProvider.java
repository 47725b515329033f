package com.lorriria.ns.android.internal.prerequisites.configuration;

/**
 * Holds the current config in memory. It is null until set or after clearConfig.
 */
public abstract class NsProjectConfigProvider {

	private NSProjectConfigHandler currentConfig = null;

	/**
	 * Update the current config
	 * Warning, no event for update
	 * @param newHandler
	 */
	void setConfig(NSProjectConfigHandler newHandler) {
		// Callers are not notified here, so anyone who needs to react must be told by whoever
		// calls this.
		currentConfig = newHandler;
	}

	public NSProjectConfigHandler getConfig() {
		return currentConfig;
	}

	void clearConfig() {
		currentConfig = null;
	}
}
