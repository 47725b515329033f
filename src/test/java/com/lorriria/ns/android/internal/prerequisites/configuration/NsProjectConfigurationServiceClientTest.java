/*
 * Tests NsProjectConfigurationServiceClient against a LocalBackendServer. The raw configuration of
 * "product-verify" comes back with its file name and YAML text. An unknown project gives a 404
 * client error. request blocks on a latch until either listener method stores its argument.
 */
package com.lorriria.ns.android.internal.prerequisites.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorriria.android.tools.communication.OnlineServiceError;
import com.lorriria.backend.LocalBackendServer;
import com.lorriria.gss.sicpaconnectproduct.ui.ServerAccessNetwork;
import com.lorriria.ns.service.configuration.dto.NSProjectConfigurationReply;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NsProjectConfigurationServiceClientTest {

    @Test
    public void theProjectOfTheUseCaseComesFromTheServerAndAnUnknownOneIsNotFound() throws Exception {
        NsProjectConfigurationServiceClient client = new NsProjectConfigurationServiceClient(15000,
                new ServerAccessNetwork(LocalBackendServer.start(0).getUrl(), "local-dev-key").serverAccess);

        // The cast holds only if the reply method answered; an error object here would raise
        // ClassCastException.
        NSProjectConfigurationReply raw = (NSProjectConfigurationReply) request(client, "product-verify", "raw");
        assertEquals("product-verify-raw.yaml", raw.getFilename());
        // The text begins with the same serialization header that NSProjectSerializationTools
        // parses elsewhere in these tests.
        assertTrue(raw.getConfig().startsWith("# NSProjectSerialization_V1"));

        // An empty use case is sent; only the 404 for the unknown project is checked.
        OnlineServiceError error = (OnlineServiceError) request(client, "no-such-project", "");
        assertEquals(OnlineServiceError.ErrorKind.CLIENT_ERROR, error.getKind());
        assertEquals(404, error.getStatusCode());
    }

    /** Asks for a project and waits for the reply or the error. */
    private static Object request(NsProjectConfigurationServiceClient client, String project, String useCase)
            throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        // Holds either the reply or the OnlineServiceError, so it is typed Object and cast at each
        // call site.
        Object[] answer = new Object[1];
        client.requestConfig(project, useCase, new NsProjectConfigurationServiceReplyListener<NSProjectConfigurationReply>() {
            @Override
            public void onOnlineConfigurationReply(NSProjectConfigurationReply response) {
                answer[0] = response;
                answered.countDown();
            }

            @Override
            public void onOnlineConfigurationError(OnlineServiceError error) {
                answer[0] = error;
                answered.countDown();
            }
        });
        // A timeout fails the assertion rather than returning null to the caller.
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        return answer[0];
    }
}
