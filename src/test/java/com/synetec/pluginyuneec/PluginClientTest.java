/*
 * Tests PluginClient on its own. One test binds a second host to a running service, checks that it
 * carries commands, then shuts it down and checks that it unbinds, refuses further commands and
 * leaves no thread it started. The other makes the plug-in's service unbindable and checks that
 * the listener hears onNotFound and that a client built from PluginInfo prompts the install with
 * the plug-in's name and package.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.synetec.libplugins.client.IllegalChannelStateException;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.client.PluginInfo;
import com.synetec.libplugins.client.PluginStateListener;
import com.synetec.libplugins.protocol.command.TelemetryTCPPortCommand;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;
import com.synetec.libplugins.ui.MissingApkDialogActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginClientTest {

    /** Binding, the ports and what is left after a shutdown are PluginSessionTest's: here, the client's own part. */
    @Test
    public void clientCarriesCommandsUntilItShutsDown() throws Exception {
        // The first host starts the plug-in service, so its threads exist before the snapshot
        // below.
        PluginHost first = new PluginHost();
        first.await(ConnectionStateMessage.class);
        // The service's threads run from here on; the threads a client starts end with its shutdown.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // The second host binds to the same service; its client is the one under test.
        PluginHost host = new PluginHost(first.service);
        host.await(ConnectionStateMessage.class);
        assertTrue(host.connected);

        // The port from the first TelemetryTCPPort message is the one a later request must return
        // again.
        int port = host.await(TelemetryTCPPort.class).getPort();
        host.messages.clear();
        host.send(new TelemetryTCPPortCommand());
        assertEquals(port, host.await(TelemetryTCPPort.class).getPort());

        host.client.shutdown();
        // Shutdown unbinds from the service, which Robolectric records as an unbound connection.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        try {
            host.send(new TelemetryTCPPortCommand());
            fail("A command was taken after shutdown");
        } catch (IllegalChannelStateException expected) {
        }
        // PluginHost.threadsIn must report no thread against the snapshot taken before the client
        // started.
        assertEquals(Collections.emptyList(), PluginHost.threadsIn(null, before));
        first.close();
    }

    @Test
    public void pluginNotInstalledPromptsTheInstallAndIsNotFound() {
        Application app = RuntimeEnvironment.getApplication();
        PluginInfo missing = new PluginInfo("Other Plugin", "com.example.other", "OtherService");
        // Binding to this component fails, so the client takes the plug-in as not installed.
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.example.other", "com.example.other.OtherService"));
        // A one-element array lets the anonymous listener count calls.
        int[] notFound = {0};
        PluginStateListener listener = new PluginStateListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onNotFound() {
                notFound[0]++;
            }
        };

        new PluginClient(app, missing).initialize(listener, false);
        // onNotFound is called once, and the client opens the install prompt.
        assertEquals(1, notFound[0]);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(MissingApkDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("Other Plugin is not installed. Do you want to install it?", prompt.getStringExtra("MESSAGE"));
        assertEquals("com.example.other", prompt.getStringExtra("PACKAGE_NAME"));

        // A client built from an Intent has no plug-in name to prompt with; its listener still hears it.
        new PluginClient(app, new Intent().setClassName("com.example.other", "com.example.other.OtherService"))
                .initialize(listener, false);
        // The listener's count goes up for the second client as well.
        assertEquals(2, notFound[0]);
    }
}
