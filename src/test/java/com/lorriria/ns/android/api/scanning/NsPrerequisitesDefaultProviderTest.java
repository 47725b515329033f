/*
 * Tests the shared NsPrerequisitesDefaultProvider against a LocalBackendServer.
 * ensurePrerequisites loads device capabilities and the project's standard and raw configurations
 * over a ServerAccess. Its result is read back through the three-way callback. The static helpers
 * ensureReady and access are package-visible so other tests can reuse them. Camera permission is
 * granted through Robolectric's shadow application before each request.
 */
package com.lorriria.ns.android.api.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.lorriria.backend.LocalBackendServer;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.ui.ServerAccessNetwork;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerNotReadyException;
import com.lorriria.ns.android.online.api.ServerAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NsPrerequisitesDefaultProviderTest {

	/**
	 * Requested from the server and expected back as the project name in both configuration
	 * handlers.
	 */
	static final String PROJECT = "product-verify";

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Same singleton that ensureReady fetches, so the assertions below see the state that call
	 * left.
	 */
	private final NsPrerequisitesDefaultProvider provider = NsPrerequisitesDefaultProvider.getUniqueInstance();

	/** Fetches the capabilities and both configurations from the stand-in server; returns the provider, ready. */
	static NsPrerequisitesDefaultProvider ensureReady(Application context, ServerAccess access) throws Exception {
		// Granted first so the outcome can be "ready" rather than "ready except permissions".
		Shadows.shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
		NsPrerequisitesDefaultProvider provider = NsPrerequisitesDefaultProvider.getUniqueInstance();
		assertEquals("ready", outcome(provider, context, access));
		return provider;
	}

	static ServerAccess access(Application context, LocalBackendServer server) {
		// The API key comes from the app's string resources, so it matches what the app itself
		// sends.
		return new ServerAccessNetwork(server.getUrl(), context.getString(R.string.api_key)).serverAccess;
	}

	/**
	 * Turns the asynchronous callback into a string. Each callback method adds its label to a
	 * queue, and the caller takes the first label within 60 s. A timeout returns "no answer", so a
	 * failed assertion shows that text instead of a null.
	 */
	private static String outcome(NsPrerequisitesDefaultProvider provider, Application context, ServerAccess access) throws InterruptedException {
		BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
		provider.ensurePrerequisites(new NsPrerequisitesProvider.EnsuringPrerequisitesCallback() {
			@Override
			public void onFailedEnsuringPrerequisites(NSScannerNotReadyException e) {
				// Only the exception's simple class name is kept; the failure test checks just the
				// "failed: " prefix.
				outcomes.add("failed: " + e.getClass().getSimpleName());
			}

			@Override
			public void onNsPrerequisitesReady() {
				outcomes.add("ready");
			}

			@Override
			public void onNsPrerequisitesReadyExceptPermissions() {
				outcomes.add("ready except permissions");
			}
		}, PROJECT, access, context);
		String outcome = outcomes.poll(60, TimeUnit.SECONDS);
		return outcome == null ? "no answer" : outcome;
	}

	@Test
	public void theCapabilitiesAndBothConfigurationsComeFromTheServerAndStayKnownWhenItStops() throws Exception {
		LocalBackendServer server = LocalBackendServer.start(0);
		ServerAccess access = access(context, server);
		try {
			ensureReady(context, access);
		} finally {
			// Stopped before the assertions, so everything below must come from what the provider
			// already holds.
			server.stop();
		}

		assertTrue(provider.isReady(context));
		DeviceCapabilities capabilities = provider.getDeviceCapabilities();
		assertTrue(capabilities.isAKnownDevice());
		assertTrue(capabilities.hasCapability(DeviceCapabilities.Capabilities.FINGERPRINT));
		assertEquals(PROJECT, provider.getProjectStdConfigHandler().getNsProject().getName());
		assertEquals(PROJECT, provider.getProjectRawConfigHandler().getNsProject().getName());
		// A second request with the server stopped still reports ready, from the state kept by the
		// first.
		assertEquals("ready", outcome(provider, context, access));
	}

	@Test
	public void aServerThatIsDownGivesTheFailure() throws Exception {
		LocalBackendServer server = LocalBackendServer.start(0);
		// Stopped before any request, so the access built from its URL reaches no server.
		server.stop();
		Shadows.shadowOf(context).grantPermissions(Manifest.permission.CAMERA);

		String outcome = outcome(provider, context, access(context, server));

		assertTrue(outcome, outcome.startsWith("failed: "));
		assertFalse(provider.isReady(context));
	}
}
