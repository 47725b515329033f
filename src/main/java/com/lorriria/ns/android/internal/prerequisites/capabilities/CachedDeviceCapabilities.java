/*
 * Holds one snapshot of a device's capabilities, built from a server reply or read back from a
 * stream, plus two in-memory force flags that add FINGERPRINT or DIY_CHECK on top of the received
 * set. Changing a force flag notifies an optional listener. writeTo and the stream constructor
 * share one format, and the persisted flag records that the snapshot already matches a stream.
 */
package com.lorriria.ns.android.internal.prerequisites.capabilities;

import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.service.smic.dto.DeviceCapabilitiesReplyV2;
import com.lorriria.ssavp.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A copy of received capabilities
 */
class CachedDeviceCapabilities implements DeviceCapabilitiesWithListener {
	private final long creationTimeMs;
	private final boolean knownDevice;
	private final Set<Capabilities> capabilityTypes = new HashSet<>();
	private boolean forceDiyCheck;
	private boolean forceFingerprint = false;
	private ForceCapabilityChangeListener forceChangeListener = null;
	/**
	 * Set once this snapshot was read from or written to a stream; the persisted provider checks
	 * it so the snapshot is not saved again.
	 */
	private transient boolean persisted= false;

	/**
	 * Reads the writeTo format: a long time, a known-device boolean, then capability names until
	 * the stream reports no bytes available. Force flags are not stored, so after a reload both
	 * start false.
	 */
	CachedDeviceCapabilities(DataInputStream dis) throws IOException {
		creationTimeMs = dis.readLong();
		knownDevice = dis.readBoolean();
		forceDiyCheck = false;
		forceFingerprint = false;
		while (dis.available() > 0) {
			final String capabiliesValue = dis.readUTF();
			Capabilities capability;
			try {
				capability = Capabilities.valueOf(capabiliesValue);
				capabilityTypes.add(capability);
			} catch (IllegalArgumentException e) {
				// An unknown name fails the whole read, whereas addCapability only skips unknown
				// names.
				throw new IOException("Failed interpreting value " + capabiliesValue, e);
			}
		}
		persisted = true;
	}

	/**
	 * Capabilities are added before the force flags are copied, so a flag forced earlier is
	 * dropped once the server reports that capability. The listener is copied last, so the
	 * setForce calls here notify nobody.
	 */
	CachedDeviceCapabilities(DeviceCapabilitiesReplyV2 reply, DeviceCapabilities previousCapabilities) {
		creationTimeMs = System.currentTimeMillis();
		for (com.lorriria.ns.service.smic.dto.DeviceCapabilities capability : reply.getDeviceCapabilities()) {
			addCapability(capability);
		}
		knownDevice = reply.isKnownDevice();
		if (previousCapabilities != null) {
			if (previousCapabilities.isForceFingerprint()) {
				setForceFingerprint();
			}
			if (previousCapabilities.isForceDiyCheck()) {
				setForceDiyCheck();
			}
			if (previousCapabilities instanceof DeviceCapabilitiesWithListener) {
				setForceCapabilityChangeListener(
						((DeviceCapabilitiesWithListener) previousCapabilities).getForceCapabilityChangeListener());
			}
		}
	}

	@Override
	public void cancelForceDiyCheck() {
		forceDiyCheck = false;
		notifyDiyCheckChanged();
	}

	@Override
	public void cancelForceFingerprint() {
		forceFingerprint = false;
		notifyFingerprintChanged();
	}

	@Override
	public long getAgeInMs() {
		return System.currentTimeMillis() - creationTimeMs;
	}

	@Override
	public DeviceCapabilitiesWithListener.ForceCapabilityChangeListener getForceCapabilityChangeListener() {
		return forceChangeListener;
	}

	@Override
	public boolean hasCapability(Capabilities capability) {
		// && binds before ||, so each force flag only adds its own capability.
		return capabilityTypes.contains(capability) || (capability == Capabilities.FINGERPRINT && isForceFingerprint()
				|| capability == Capabilities.DIY_CHECK && isForceDiyCheck());
	}

	@Override
	public boolean isAKnownDevice() {
		return knownDevice;
	}

	@Override
	public boolean isForceDiyCheck() {
		return forceDiyCheck;
	}

	@Override
	public boolean isForceFingerprint() {
		return forceFingerprint;
	}

	@Override
	public void setForceCapabilityChangeListener(DeviceCapabilitiesWithListener.ForceCapabilityChangeListener listener) {
		forceChangeListener = listener;
	}

	@Override
	public void setForceDiyCheck() {
		if (!capabilityTypes.contains(DeviceCapabilities.Capabilities.DIY_CHECK)) {
			forceDiyCheck = true;
			notifyDiyCheckChanged();
		}
	}

	@Override
	public void setForceFingerprint() {
		if (!capabilityTypes.contains(DeviceCapabilities.Capabilities.FINGERPRINT)) {
			forceFingerprint = true;
			notifyFingerprintChanged();
		}
	}

	private void addCapability(com.lorriria.ns.service.smic.dto.DeviceCapabilities capability) {
		try {
			// Maps the service enum to the API enum by name.
			capabilityTypes.add(Capabilities.valueOf(capability.name()));
		} catch (IllegalArgumentException e) {
			Logger.w(getClass().getName(), " Unknown device capacity '" + capability.name() + "', ignoring");
		}
	}

	boolean isPersisted() {
		return persisted;
	}

	private void notifyDiyCheckChanged() {
		ForceCapabilityChangeListener listener = forceChangeListener;
		if (listener != null) {
			listener.onForceDiyCheckChanged(this);
		}
	}

	private void notifyFingerprintChanged() {
		ForceCapabilityChangeListener listener = forceChangeListener;
		if (listener != null) {
			listener.onForceFingerprintChanged(this);
		}
	}

	void writeTo(DataOutputStream dos) throws IOException {
		// Names are written in HashSet iteration order, which the reader does not depend on; force
		// flags and the listener are not written.
		dos.writeLong(creationTimeMs);
		dos.writeBoolean(knownDevice);
		for (Capabilities capabily : capabilityTypes) {
			dos.writeUTF(capabily.name());
		}
		persisted = true;
	}
}
