package com.lorriria.ns.android.api.scanning.capabilities;

/**
 * Set of features a device may support. A forced flag reports a feature as forced, separately from
 * what the device itself supports.
 */
public interface DeviceCapabilities {

	enum Capabilities {DECODING, FINGERPRINT, DIY_CHECK}

	/**
	 * Does the project have a specific capability.
	 *
	 * @param capability the capability to check
	 * @return whether the capability is present
	 */
	boolean hasCapability(Capabilities capability);

	/**
	 * @return true if the fingerprint capability has been forced
	 * using {@link #setForceFingerprint()}
	 */
	boolean isForceFingerprint();

	/**
	 * @return true if the DIY check capability has been forced
	 * using {@link #setForceDiyCheck()}
	 */
	boolean isForceDiyCheck();

	/**
	 * Marks fingerprint as forced until cancelForceFingerprint is called.
	 */
	void setForceFingerprint();

	/**
	 * Marks DIY check as forced until cancelForceDiyCheck is called.
	 */
	void setForceDiyCheck();

	void cancelForceFingerprint();

	void cancelForceDiyCheck();

	/**
	 * @return age in milliseconds of the capabilities
	 */
	long getAgeInMs();

	/**
	 * Whether this device is recognised, apart from any forced capability.
	 */
	boolean isAKnownDevice();

}
