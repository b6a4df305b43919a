package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synetec.libplugins.protocol.command.DisconnectCommand;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.yuneec.sdk.Connection;
import com.yuneec.sdk.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginSessionTest {

    @Test
    public void sessionConnectsTheDroneAndDisconnects() throws Exception {
        Info.product.productName = "H520";
        PluginHost host = new PluginHost();
        host.connectDrone();
        assertTrue(host.connected);
        assertEquals("H520", host.await(ConnectedDroneMessage.class).getConnectedDrone().getDrone());
        assertTrue(Connection.connected);

        host.send(new DisconnectCommand());
        for (int i = 0; i < 100 && Connection.connected; i++)
            Start.runFor(50);
        assertFalse(Connection.connected);
        host.close();
    }
}
