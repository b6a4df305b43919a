/*
 * Keeps one PluginClient connected and republishes its messages, plus connection-state messages,
 * on a single relay. connectTo shuts down any previous client, pipes the new client's messages
 * into stateMessages, and initializes it with a listener that turns state callbacks into
 * PluginStateMessage values on the same relay. The constructor subscribes to that relay so that
 * each DISCONNECTED state calls connectTo on the current client one second later. A channel
 * failure while sending a command reconnects at once, and observe filters the relay by type for
 * callers.
 */
package com.synetec.libplugins.reconnect;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.synetec.libplugins.client.IllegalChannelStateException;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.client.PluginStateListener;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.AbortMissionCommand;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.ReturnToLaunchCommand;
import com.synetec.libplugins.protocol.message.Consumable;
import com.synetec.libplugins.protocol.message.PluginStateMessage;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors the communication with the plugin.
 */
public class PluginConnectionMonitor {

    private static final Logger logger = LoggerFactory.getLogger(PluginConnectionMonitor.class);

    private final Relay<Message> stateMessages;
    private final PluginStateListener clientListener;
    /**
     * Volatile so sendCommand and reconnect read the current client without the lock; both copy it
     * to a local first, since disconnect may null the field meanwhile.
     */
    private volatile PluginClient pluginClient;
    private volatile io.reactivex.disposables.Disposable connectionSubscription;

    /**
     * monitorPluginState subscribes in the constructor, so reconnection is active before any
     * connectTo.
     */
    public PluginConnectionMonitor() {
        stateMessages = PublishRelay.<Message>create().toSerialized();
        clientListener = createClientListener();
        monitorPluginState();
    }

    /**
     * Shuts down any previous client first; when reconnect passes the same client, that shutdown
     * clears its started flag so initialize binds again. Messages are piped before initialize so
     * none from the new binding are missed.
     */
    public synchronized void connectTo(PluginClient pluginClient) {
        logger.debug("connectTo({})", pluginClient);

        disconnect();
        connectionSubscription = pluginClient.messages().subscribe(stateMessages);
        this.pluginClient = pluginClient;
        pluginClient.initialize(clientListener, false);
    }

    public synchronized void disconnect() {
        if (connectionSubscription != null && !connectionSubscription.isDisposed()) {
            connectionSubscription.dispose();
        }

        if (pluginClient != null) {
            logger.debug("disconnect()");
            pluginClient.shutdown();
            pluginClient = null;
        }
    }

    /**
     * isInstance lets subclasses of typeToken through, and the unchecked cast cannot fail after
     * that filter.
     */
    @SuppressWarnings("unchecked")
    public <T extends Message & Consumable> Flowable<T> observe(Class<T> typeToken) {
        return stateMessages
                .toFlowable(BackpressureStrategy.DROP)
                .filter(PluginTypePredicate.of(typeToken))
                .map(t -> (T) t);
    }

    private <T extends Command> void sendCommand(T command) {
        PluginClient pluginClient = this.pluginClient;
        if (pluginClient == null) {
            logger.warn("No plugin client to send command {}", command);
            return;
        }
        try {
            pluginClient.sendCommand(command);
        } catch (IllegalChannelStateException e) {
            logger.error("Illegal channel state exception, will initiate reconnect.", e);
            // Reconnects at once, unlike the one-second delay applied to DISCONNECTED state
            // messages.
            reconnect();
        }
    }

    public void broadcast() {
        sendCommand(new BroadcastCommand());
    }

    public void abortMission() {
        sendCommand(new AbortMissionCommand());
    }

    public void returnToLaunch() {
        sendCommand(new ReturnToLaunchCommand());
    }

    /**
     * Turns PluginClient callbacks into PluginStateMessage values on the same relay as the
     * plugin's own messages.
     */
    private PluginStateListener createClientListener() {
        return new PluginStateListener() {
            @Override
            public void onConnected() {
                stateMessages.accept(new PluginStateMessage(PluginStateMessage.PluginState.CONNECTED));
            }

            @Override
            public void onDisconnected() {
                stateMessages.accept(
                        new PluginStateMessage(PluginStateMessage.PluginState.DISCONNECTED));
            }

            @Override
            public void onNotFound() {
                stateMessages.accept(new PluginStateMessage(PluginStateMessage.PluginState.NOT_FOUND));
            }
        };
    }

    /**
     * delay runs on RxJava's computation scheduler, so reconnect and its connectTo run there one
     * second after each DISCONNECTED message; repeated disconnects each schedule one attempt.
     */
    private void monitorPluginState() {
        observe(PluginStateMessage.class)
                .filter(message -> message.getPluginState()
                        == PluginStateMessage.PluginState.DISCONNECTED)
                .delay(1000L, TimeUnit.MILLISECONDS)
                .subscribe(message -> reconnect(), error ->
                        logger.error("Error monitoring plugin state.", error));
    }

    /**
     * Does nothing after disconnect has cleared the client, so an explicit disconnect stops
     * further reconnects.
     */
    private void reconnect() {
        PluginClient pluginClient = this.pluginClient;
        if (pluginClient != null) {
            logger.warn("Plugin was disconnected. Will attempt reconnect");
            connectTo(pluginClient);
        }
    }
}
