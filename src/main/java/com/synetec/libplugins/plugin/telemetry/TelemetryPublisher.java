/*
 * Publishes drone messages as JSON on a ZeroMQ PUB socket bound to a random TCP port. All socket
 * work runs on one executor thread: the constructor queues the bind, which reports the port
 * through the response listener, and publishMessage queues dispatch to the message bus followed by
 * publishing. Nothing is sent until enablePublishing is called, and stopServer queues closing the
 * context and then shuts the executor down.
 */
package com.synetec.libplugins.plugin.telemetry;

import com.synetec.libplugins.plugin.DroneStateTracker;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

public class TelemetryPublisher {

    private static final Logger logger = LoggerFactory.getLogger(TelemetryPublisher.class);

    private DroneStateTracker droneStateTracker;
    /**
     * Off by default: messages are still serialized and dispatched, but only logged at debug
     * level.
     */
    private boolean publishingEnabled = false;
    private boolean running = false;
    /**
     * -1 until the queued bind has run; command tasks report this value for port requests.
     */
    private int port = -1;
    private ZContext context;
    private ZMQ.Socket socket;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private MessageDispatcher messageBus;
    private ResponseListener responseListener;

    public TelemetryPublisher(DroneStateTracker droneStateTracker,
                              ResponseListener responseListener) {
        this.droneStateTracker = droneStateTracker;
        this.responseListener = responseListener;
        // The bind is queued, so the constructor returns before the port is known.
        startServer();
    }

    public int getPort() {
        return port;
    }

    private synchronized void startServer() {
        executor.execute(() -> {
            context = new ZContext();
            socket = context.createSocket(ZMQ.PUB);
            port = socket.bindToRandomPort("tcp://*");
            running = true;
            logger.debug("Running telemetry publisher on port " + port);
            // Announces the port as soon as it is bound, through the listener passed to the
            // constructor.
            responseListener.onResponse(new TelemetryTCPPort(port));
        });
    }

    public synchronized void stopServer() {
        executor.execute(() -> context.close());
        // The thread ends once the context is closed; messages published after this are dropped.
        executor.shutdown();
        // Cleared at once, without waiting for the queued close.
        running = false;
    }

    public void notifyServer() {
        droneStateTracker.sendAll();
    }

    public void enablePublishing() {
        publishingEnabled = true;
    }

    public void disablePublishing() {
        publishingEnabled = false;
    }

    public void setMessageBus(MessageDispatcher messageBus) {
        this.messageBus = messageBus;
    }

    private synchronized void sendMessage(String message) {
        if (!isRunning()) {
            logger.warn("Server not started. Ignoring message.");
            return;
        }

        try {
            // Only reached from jobs on the executor thread, so that thread alone uses the socket.
            socket.send(message);
        } catch (ZMQException exception) {
            logger.warn("Message could not be sent!");
        }
    }

    private void publishJson(String payload) {
        if (publishingEnabled) {
            sendMessage(payload);
        } else {
            logger.debug("Publishing is disabled. Not publishing: " + payload);
        }
    }

    public void publishMessage(final Message message) {
        // After stopServer the executor would reject new work, so messages are dropped here
        // instead.
        if (executor.isShutdown()) return;
        executor.execute(() -> {
            if (messageBus != null) {
                // The bus, when set, sees each message before publishing, whether or not
                // publishing is enabled.
                messageBus.dispatch(message);
            }
            publishJson(MessageSerializer.toJson(message));
        });
    }

    public boolean isRunning() {
        return running;
    }

}
