/*
 * Tests DeviceCapabilitiesOnlineProvider against a LocalBackendServer. With an accepted key the
 * device is known and has the FINGERPRINT capability. With the key "wrong" the request fails with
 * a 401 client error. update blocks until one of the two callback methods runs and returns the
 * failure, or null on success.
 */
package com.lorriria.ns.android.internal.prerequisites.capabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorriria.android.tools.communication.OnlineServiceError;
import com.lorriria.backend.LocalBackendServer;
import com.lorriria.gss.sicpaconnectproduct.ui.ServerAccessNetwork;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities.Capabilities;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCapabilitiesOnlineProviderTest {

    @Test
    public void thisDevicesCapabilitiesComeFromTheServerThatRefusesAWrongKey() throws Exception {
        // One server answers both providers, so the API key is the only difference between the two
        // requests.
        String url = LocalBackendServer.start(0).getUrl();
        DeviceCapabilitiesOnlineProvider provider = new DeviceCapabilitiesOnlineProvider(RuntimeEnvironment.getApplication(),
                15000, new ServerAccessNetwork(url, "local-dev-key").serverAccess);
        // null means notifyCapabilitiesAreKnown was called, so getCapabilities now holds the
        // server's answer.
        assertNull(update(provider));
        assertTrue(provider.getCapabilities().isAKnownDevice());
        assertTrue(provider.getCapabilities().hasCapability(Capabilities.FINGERPRINT));

        // A fresh provider, so no capabilities from the first request can hide the refusal.
        OnlineServiceError refused = update(new DeviceCapabilitiesOnlineProvider(RuntimeEnvironment.getApplication(),
                15000, new ServerAccessNetwork(url, "wrong").serverAccess));
        assertEquals(OnlineServiceError.ErrorKind.CLIENT_ERROR, refused.getKind());
        // The status code separates this refusal from other client errors sharing the CLIENT_ERROR
        // kind.
        assertEquals(401, refused.getStatusCode());
    }

    /** Asks the server, waits for the answer, and gives the error or null. */
    private static OnlineServiceError update(DeviceCapabilitiesOnlineProvider provider) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        // A one-element array lets the anonymous callback store the failure, since captured locals
        // must be effectively final. The latch's countDown and await make that write visible to
        // this thread.
        OnlineServiceError[] error = new OnlineServiceError[1];
        provider.updateDeviceCapabilities(new DeviceCapabilitiesOnlineProvider.CapabilitiesUpdateCallback() {
            @Override
            public void notifyCapabilitiesAreKnown() {
                answered.countDown();
            }

            @Override
            public void notifyFailedGettingCapabilities(OnlineServiceError failure) {
                error[0] = failure;
                answered.countDown();
            }
        });
        // A timeout fails the test instead of returning null, which would read as success.
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        return error[0];
    }
}
