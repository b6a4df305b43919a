package com.synetec.pluginyuneec;

import static org.junit.Assert.fail;

import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.client.IllegalChannelStateException;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.client.PluginInfo;
import com.synetec.libplugins.client.PluginStateListener;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.yuneec.sdk.Connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A host app, as the tests play it: it binds the plug-in service through the library's
 * PluginClient and keeps every message the plug-in sends.
 */
class PluginHost implements PluginStateListener {

    static final PluginInfo PLUGIN = new PluginInfo("Yuneec", "com.synetec.pluginyuneec", "PluginYuneecService");

    final ServiceController<PluginYuneecService> service;
    final PluginClient client;
    final List<Message> messages = new CopyOnWriteArrayList<>();
    volatile boolean connected;
    volatile boolean notFound;

    PluginHost() {
        service = Start.serve();
        client = new PluginClient(RuntimeEnvironment.getApplication(), PLUGIN);
        client.messages().subscribe(messages::add);
        client.initialize(this, false);
    }

    /** Waits for the first message of the type that matches, running the main thread meanwhile. */
    <T extends Message> T await(Class<T> type, Predicate<T> matches) {
        return await(type, matches, () -> { });
    }

    /** The same, playing the drone's part (e.g. its telemetry, sent again and again) meanwhile. */
    <T extends Message> T await(Class<T> type, Predicate<T> matches, Runnable drone) {
        for (int i = 0; i < 200; i++) {
            for (Message message : messages)
                if (type.isInstance(message) && matches.test(type.cast(message)))
                    return type.cast(message);
            drone.run();
            Start.runFor(50);
        }
        fail("No " + type.getSimpleName() + " in " + messages);
        return null;
    }

    <T extends Message> T await(Class<T> type) {
        return await(type, message -> true);
    }

    void send(Command command) throws IllegalChannelStateException {
        client.sendCommand(command);
    }

    /** Waits until the plug-in asked the drone for a link, then plays the drone being found. */
    void connectDrone() {
        await(ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTING);
        while (Connection.listeners.isEmpty())
            Start.runFor(50);
        for (Connection.Listener listener : Connection.listeners)
            listener.onDiscoverCallback();
        await(ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED);
    }

    /** Unbinds as a host does, then Android destroys the service. */
    void close() {
        client.shutdown();
        service.unbind().destroy();
        Start.runFor(200);
    }

    @Override
    public void onConnected() {
        connected = true;
    }

    @Override
    public void onDisconnected() {
        connected = false;
    }

    @Override
    public void onNotFound() {
        notFound = true;
    }
}
