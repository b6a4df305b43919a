/*
 * Sends JSON-serialized commands to a server over ZeroMQ and starts the worker that carries them.
 * Every socket action runs as a task on one single-thread executor, so start's socket setup, each
 * send and stop's UNSUBSCRIBE run one after another in the order they were queued. Commands go
 * into an in-process PUSH socket, and SubscribeWorker pulls them from the same address and
 * forwards them. Incoming server messages reach the shared MessageDispatcher. The state field
 * decides whether send queues a command, drops it or throws.
 */
package com.synetec.libplugins.client.channel;

import com.synetec.libplugins.client.IllegalChannelStateException;
import com.synetec.libplugins.client.PluginMessageListener;
import com.synetec.libplugins.client.dispatch.MessageDispatcher;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.CommandSerializer;

import java.nio.channels.ClosedSelectorException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZMQException;
import org.zeromq.ZMQ;

public class CommandChannel {
    private static final Logger logger = LoggerFactory.getLogger(CommandChannel.class);
    private SubscribeWorker subscriber;
    private ZMQ.Socket pushSocket;
    private ChannelState state = ChannelState.INIT;
    /**
     * Tasks run in submission order on one thread, so pushSocket is only touched from that thread,
     * and a send queued after start runs after the socket has been bound.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private String address;
    private MessageDispatcher dispatcher;

    private enum ChannelState {
        INIT,
        RUNNING,
        STOPPED
    }

    public CommandChannel(String address, MessageDispatcher dispatcher) {
        this.address = address;
        this.dispatcher = dispatcher;
    }

    public synchronized void start() {
        logger.debug("Starting for address: " + address);
        // The context is shared with SubscribeWorker because inproc endpoints connect only within
        // one ZContext. The PUSH end binds here before the worker connects its PULL end to the
        // same address.
        executor.execute( () -> {
            org.zeromq.ZContext context = new org.zeromq.ZContext();
            /* Push socket (type 8) feeding the worker over the in-process relay. */
            pushSocket = context.createSocket(ZMQ.PUSH);
            pushSocket.bind("inproc://ReliableCR");
            subscriber = new SubscribeWorker(dispatcher, context, address);
            subscriber.start();
        });
        // RUNNING is set as soon as the task is queued, before it has run; sends made from now on
        // wait behind it in the queue.
        state = ChannelState.RUNNING;
    }

    /**
     * UNSUBSCRIBE goes through the relay before subscriber.stop(), so the worker forwards it and
     * then leaves its loop. Errors here are only logged. The executor's thread ends once that is
     * done.
     */
    public synchronized void stop() {
        // A stopped channel's executor takes no more work.
        if (state == ChannelState.STOPPED) return;
        executor.execute( () -> {
            logger.debug("Sending: " + "UNSUBSCRIBE");
            try {
                pushSocket.send("UNSUBSCRIBE".getBytes(ZMQ.CHARSET), 0);
                subscriber.stop();
            } catch (ZMQException | ClosedSelectorException ex) {
                logger.warn("Error stopping push socket", ex);
            }
        });
        executor.shutdown();
        state = ChannelState.STOPPED;
    }

    public synchronized void send(Command command) throws IllegalChannelStateException {
        // In INIT the command is dropped with a warning; only STOPPED is treated as an error.
        if (this.state != ChannelState.RUNNING) {
            if (this.state == ChannelState.STOPPED) {
                logger.error("Trying to send command on dead channel: " + command.getType());
                throw new IllegalChannelStateException("Channel is stopped.");
            } else {
                logger.warn("Not started. Ignoring: " + command.getType());
                return;
            }
        }
        executor.execute( () -> {
            String message = CommandSerializer.toJson(command);
            logger.debug("Sending command: " + message);
            pushSocket.send(message.getBytes(ZMQ.CHARSET), 0);
        });
    }

    /**
     * The typed listener is added before the command is queued, so it is registered before the
     * command reaches the server.
     */
    public void sendWithListener(Command command, PluginMessageListener listener, MessageType messageType) throws IllegalChannelStateException {
        dispatcher.addTypedListener(messageType, listener);
        send(command);
    }
}
