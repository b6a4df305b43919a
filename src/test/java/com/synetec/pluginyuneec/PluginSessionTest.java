/*
 * Runs plug-in sessions through PluginHost. The first test connects the drone and sends
 * DisconnectCommand, which must clear the SDK's Connection flag. After the service closes, it
 * checks that no thread started during the test still runs zmq code and that the command and
 * telemetry ports refuse connections. The second test feeds telemetry until a battery message
 * arrives. A broadcast must then send battery, drone and connection state again, and a second host
 * binding the same service must get the battery and drone state without asking.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.DisconnectCommand;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;
import com.yuneec.sdk.Connection;
import com.yuneec.sdk.Info;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginSessionTest {

    @Test
    public void sessionConnectsTheDroneAndDisconnects() throws Exception {
        // Threads alive before the test are remembered so that threadsIn looks only at threads the
        // session started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Info.product.productName = "H520";
        PluginHost host = new PluginHost();
        // Both ports are read while the service runs, so they can be probed once it is destroyed.
        int commandPort = PluginHost.commandPort();
        int telemetryPort = host.await(TelemetryTCPPort.class).getPort();
        host.connectDrone();
        assertTrue(host.connected);
        // Only these two states, in this order, appear in the messages received.
        assertEquals(Arrays.asList(ConnectionState.State.CONNECTING, ConnectionState.State.CONNECTED), connectionStates(host));
        assertEquals("H520", host.await(ConnectedDroneMessage.class).getConnectedDrone().getDrone());
        assertTrue(Connection.connected);

        host.send(new DisconnectCommand());
        // Waits up to 100 rounds of 50 ms for the disconnect to reach the SDK.
        for (int i = 0; i < 100 && Connection.connected; i++)
            Start.runFor(50);
        assertFalse(Connection.connected);
        host.close();

        // threadsIn gives lingering threads up to 5 s to end before naming them.
        assertEquals(Collections.emptyList(), PluginHost.threadsIn("zmq.", before));
        assertRefused(commandPort);
        assertRefused(telemetryPort);
    }

    @Test
    public void broadcastAndNewSubscriberGetTheDroneStateAgain() throws Exception {
        Info.product.productName = "H520";
        PluginHost host = new PluginHost();
        host.connectDrone();
        // Telemetry is fed again each round until the first BatteryMessage arrives, so the service
        // holds a battery state before the broadcast.
        for (int i = 0; i < 100 && host.messages.stream().noneMatch(BatteryMessage.class::isInstance); i++) {
            Start.feedTelemetry();
            Start.runFor(50);
        }

        // Clearing the list means the awaits below match only the broadcast's answers.
        host.messages.clear();
        host.send(new BroadcastCommand());
        assertEquals(87, host.await(BatteryMessage.class).getBattery().getBatteryLevel());
        assertEquals("H520", host.await(ConnectedDroneMessage.class).getConnectedDrone().getDrone());
        host.await(ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED);

        // The second host shares the first one's service controller; it gets the state by
        // subscribing, without sending BroadcastCommand.
        PluginHost other = new PluginHost(host.service);
        assertEquals(87, other.await(BatteryMessage.class).getBattery().getBatteryLevel());
        assertEquals("H520", other.await(ConnectedDroneMessage.class).getConnectedDrone().getDrone());
        // Only the second client is shut down, because host.close unbinds and destroys the shared
        // service.
        other.client.shutdown();
        host.close();
    }

    private static List<ConnectionState.State> connectionStates(PluginHost host) {
        return host.messages.stream()
                .filter(ConnectionStateMessage.class::isInstance)
                .map(m -> ((ConnectionStateMessage) m).getConnectionState().getState())
                .collect(Collectors.toList());
    }

    /**
     * A ConnectException means nothing listens on the port; a successful connect fails the test,
     * and other I/O errors propagate.
     */
    private static void assertRefused(int port) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            fail("Port " + port + " still open");
        } catch (ConnectException expected) {
        }
    }
}
