/*
 * Drives the library's PluginConnectionMonitor against the plug-in service under Robolectric. It
 * subscribes one shared list to three message types, connects through a PluginClient, and plays
 * the drone being found. It then checks that broadcast brings back the connected drone and that a
 * return-to-launch command reaches the SDK's Action counter. Next it drops every bound service
 * connection by hand and waits for the plug-in state to go DISCONNECTED and then CONNECTED again,
 * which proves the reconnect, and checks broadcast once more. The list is copy-on-write so await
 * can iterate it while subscribers add to it.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;

import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.PluginStateMessage;
import com.synetec.libplugins.protocol.message.PluginStateMessage.PluginState;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.reconnect.PluginConnectionMonitor;
import com.yuneec.sdk.Action;
import com.yuneec.sdk.Info;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PluginConnectionMonitorTest {

    @Test
    public void monitorCarriesCommandsAndReconnectsAfterTheLinkDrops() {
        // The assertions below expect this product name back as the connected drone.
        Info.product.productName = "H520";
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PluginYuneecService> service = Start.serve();
        PluginConnectionMonitor monitor = new PluginConnectionMonitor();
        List<Message> seen = new CopyOnWriteArrayList<>();
        // The subscriptions are in place before connectTo, so the list already exists when the
        // first state messages arrive.
        monitor.observe(PluginStateMessage.class).subscribe(seen::add);
        monitor.observe(ConnectionStateMessage.class).subscribe(seen::add);
        monitor.observe(ConnectedDroneMessage.class).subscribe(seen::add);
        monitor.connectTo(new PluginClient(app, PluginHost.PLUGIN));
        PluginHost.await(seen, PluginStateMessage.class, m -> m.getPluginState() == PluginState.CONNECTED);
        PluginHost.connectDrone(seen);

        // Clearing makes await match only what the broadcast sends, not the ConnectedDroneMessage
        // left over from connecting.
        seen.clear();
        monitor.broadcast();
        assertEquals("H520", PluginHost.await(seen, ConnectedDroneMessage.class, m -> true).getConnectedDrone().getDrone());
        // The count is read before both commands, so the check proves exactly one more
        // return-to-launch call reached the SDK.
        int asked = Action.returnToLaunchCalls;
        monitor.abortMission();
        monitor.returnToLaunch();
        // Waits at most 100 rounds of 50 ms, about 5 s, and stops as soon as the count moves.
        for (int i = 0; i < 100 && Action.returnToLaunchCalls == asked; i++)
            Start.runFor(50);
        assertEquals(asked + 1, Action.returnToLaunchCalls);

        seen.clear();
        // Calling onServiceDisconnected on every bound connection plays Android dropping the
        // service; the monitor must notice and bind again by itself.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
            connection.onServiceDisconnected(new ComponentName(app, PluginYuneecService.class));
        PluginHost.await(seen, PluginStateMessage.class, m -> m.getPluginState() == PluginState.DISCONNECTED);
        // The list was cleared before the drop, so any CONNECTED found here came after it.
        PluginHost.await(seen, PluginStateMessage.class, m -> m.getPluginState() == PluginState.CONNECTED);
        seen.clear();
        monitor.broadcast();
        assertEquals("H520", PluginHost.await(seen, ConnectedDroneMessage.class, m -> true).getConnectedDrone().getDrone());
        // The monitor is disconnected before the service is unbound and destroyed.
        monitor.disconnect();
        service.unbind().destroy();
    }
}
