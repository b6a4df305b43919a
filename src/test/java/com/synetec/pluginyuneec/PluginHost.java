package com.synetec.pluginyuneec;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.client.IllegalChannelStateException;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.client.PluginInfo;
import com.synetec.libplugins.client.PluginStateListener;
import com.synetec.libplugins.plugin.PluginService;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.yuneec.sdk.Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
        this(Start.serve());
    }

    /** Another host app binding the same running plug-in service. */
    PluginHost(ServiceController<PluginYuneecService> service) {
        this.service = service;
        client = new PluginClient(RuntimeEnvironment.getApplication(), PLUGIN);
        client.messages().subscribe(messages::add);
        client.initialize(this, false);
    }

    /** Waits for the first message of the type that matches, running the main thread meanwhile. */
    <T extends Message> T await(Class<T> type, Predicate<T> matches) {
        return await(messages, type, matches, () -> { });
    }

    /** The same, playing the drone's part (e.g. its telemetry, sent again and again) meanwhile. */
    <T extends Message> T await(Class<T> type, Predicate<T> matches, Runnable drone) {
        return await(messages, type, matches, drone);
    }

    /** Waits for the first message of the type that matches among those received, running the main thread meanwhile. */
    static <T extends Message> T await(List<Message> messages, Class<T> type, Predicate<T> matches) {
        return await(messages, type, matches, () -> { });
    }

    static <T extends Message> T await(List<Message> messages, Class<T> type, Predicate<T> matches, Runnable drone) {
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
        connectDrone(messages);
    }

    static void connectDrone(List<Message> messages) {
        await(messages, ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTING);
        while (Connection.listeners.isEmpty())
            Start.runFor(50);
        for (Connection.Listener listener : Connection.listeners)
            listener.onDiscoverCallback();
        await(messages, ConnectionStateMessage.class, m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED);
    }

    /** Asks the bound service for its command port, as a host's binding does first. */
    static int commandPort() {
        Application app = RuntimeEnvironment.getApplication();
        int[] port = {-1};
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message reply) {
                port[0] = reply.arg1;
            }
        });
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                android.os.Message ask = android.os.Message.obtain(null, PluginService.ServiceCommand.COMMAND_TCP_PORT.ordinal());
                ask.replyTo = replyTo;
                try {
                    new Messenger(binder).send(ask);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        app.bindService(new Intent(app, PluginYuneecService.class), connection, Context.BIND_AUTO_CREATE);
        for (int i = 0; i < 100 && port[0] < 0; i++)
            Start.runFor(50);
        app.unbindService(connection);
        return port[0];
    }

    /** Hands the bound service a message through its Messenger, as a host does (e.g. its video surface). */
    static void sendToService(android.os.Message message) {
        Application app = RuntimeEnvironment.getApplication();
        boolean[] sent = {false};
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    new Messenger(binder).send(message);
                    sent[0] = true;
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        app.bindService(new Intent(app, PluginYuneecService.class), connection, Context.BIND_AUTO_CREATE);
        for (int i = 0; i < 100 && !sent[0]; i++)
            Start.runFor(50);
        app.unbindService(connection);
    }

    /**
     * Names the threads started since {@code before} that still run code of the given package (with
     * null: that are not daemons, so they would keep the process alive), after giving them up to 5 s to end.
     */
    static List<String> threadsIn(String codePackage, Set<Thread> before) {
        List<String> left = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            left.clear();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
                if (!before.contains(thread.getKey()) && (codePackage == null ? !thread.getKey().isDaemon()
                        : Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(codePackage))))
                    left.add(thread.getKey().getName());
            if (left.isEmpty())
                break;
            Start.runFor(50);
        }
        return left;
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
