/*
 * Fans parsed server messages out to listeners. Persistent listeners receive every message through
 * onMessage. Typed listeners wait in one queue per MessageType. For a TELEMETRY_TCP_PORT message,
 * the persistent listeners first get onTelemetryPort, and then each queued listener is removed and
 * called once.
 */
package com.synetec.libplugins.client.dispatch;

import com.synetec.libplugins.client.PluginMessageListener;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageDispatcher {
    /**
     * Copy-on-write, so dispatch iterates over a snapshot and listeners added or removed meanwhile
     * do not disturb it.
     */
    private List<PluginMessageListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Filled with an empty queue for every MessageType at construction, so get never returns null
     * for a valid type.
     */
    private Map<MessageType, ConcurrentLinkedQueue<PluginMessageListener>> queuesByType = new HashMap<>();

    public MessageDispatcher() {
        initQueues();
    }

    /**
     * The copy shares the original's list and map, then initQueues puts fresh queues into that
     * shared map, so typed listeners waiting on the original are dropped for both.
     */
    protected MessageDispatcher(MessageDispatcher original) {
        this.listeners = original.listeners;
        this.queuesByType = original.queuesByType;
        initQueues();
    }

    public void addTypedListener(MessageType type, PluginMessageListener listener) {
        queuesByType.get(type).add(listener);
    }

    public void addListener(PluginMessageListener listener) {
        // The contains check keeps one entry per listener, so a listener added twice is still
        // notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PluginMessageListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(Message message) {
        MessageType type = message.getType();
        switch (type) {
            case TELEMETRY_TCP_PORT:
                notifyTelemetryPort((TelemetryTCPPort) message);
                break;
            default:
                break;
        }
        // Runs for every type, after any type-specific calls above.
        notifyListeners(message);
    }

    public Message parse(String json) {
        return MessageSerializer.fromJson(json);
    }
    private void notifyListeners(Message message) {
        for (PluginMessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    private void notifyTelemetryPort(TelemetryTCPPort message) {
        for (PluginMessageListener listener : listeners) {
            listener.onTelemetryPort(message);
        }
        ConcurrentLinkedQueue<PluginMessageListener> portQueue = queuesByType.get(MessageType.TELEMETRY_TCP_PORT);
        while (!portQueue.isEmpty()) {
            portQueue.poll().onTelemetryPort(message);
        }
    }

    private void initQueues() {
        for (MessageType type : Arrays.asList(MessageType.values())) {
            ConcurrentLinkedQueue<PluginMessageListener> queue = new ConcurrentLinkedQueue<>();
            queuesByType.put(type, queue);
        }
    }
}
