/*
 * Runs a ZeroMQ command server for plugin clients. A ROUTER socket on a random TCP port takes
 * subscribe, unsubscribe and JSON command requests, and one server thread owns that socket.
 * Decoded commands become tasks from the task factory and run one at a time on a task executor.
 * Responses and drone states go the other way: broadcast serializes them on a message executor and
 * pushes them down an in-process pipe, and the server thread fans each one out to every subscribed
 * client id. setTaskFactory must be called before start, and stop ends the loop, which then closes
 * the context and both executors.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.ProtocolStatus;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.CommandSerializer;
import com.synetec.libplugins.protocol.message.DroneStateMessage;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.ResponseMessage;
import com.synetec.libplugins.protocol.message.response.NotSubscribedMessage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

import zmq.ZError;

public class CommandServer implements DroneStateListener, ResponseListenerMarker {

    private static final Logger logger = LoggerFactory.getLogger(CommandServer.class);

    /**
     * Volatile because the server thread sets it, stop clears it on a caller's thread, and
     * broadcast reads it from any thread.
     */
    private volatile boolean running = false;
    /**
     * Stays -1 until the server thread has bound the router socket.
     */
    private int port = -1;
    private ZContext context;
    private ZMQ.Socket socket;
    /**
     * Its single thread creates, binds and alone uses the PUSH end of the pipe, so broadcasts from
     * any thread are serialized there.
     */
    private ExecutorService messageExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs command tasks one after another, in the order requests and subscriptions arrive.
     */
    private ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    private CommandTaskFactory taskFactory;
    private Thread serverThread;
    private MessageDispatcher messageBus;

    /**
     * Router ids of subscribed clients in subscription order, guarded by the list's own monitor.
     */
    private final List<byte[]> subscribers = new ArrayList<>();

    public synchronized void start(final ServerEventListener listener) {
        // Checked here because every request and subscription needs the factory to build a task.
        if (taskFactory == null) {
            throw new CommandServerException(
                    "setProcessCommandTaskFactory() must be called before start()!");
        }
        startServer(listener);
    }

    public boolean isRunning() {
        return running;
    }

    public int getPort() {
        return this.port;
    }

    public void setMessageBus(MessageDispatcher messageBus) {
        this.messageBus = messageBus;
    }

    private synchronized void startServer(final ServerEventListener listener) {
        // A second start while running is ignored, so the listener is not notified twice.
        if (isRunning()) {
            logger.warn("Server already started! Ignoring.");
            return;
        }

        context = new ZContext();

        messageExecutor.execute(() -> {
            socket = context.createSocket(ZMQ.PUSH);
            socket.bind("inproc://csf");
        });

        serverThread = new Thread(() -> {
            ZMQ.Socket router = context.createSocket(ZMQ.ROUTER);
            ZMQ.Socket pipe = context.createSocket(ZMQ.PULL);

            // Index 0 is the router and index 1 the pipe; the pollin checks below use these
            // positions.
            ZMQ.Poller poller = new ZMQ.Poller(2);
            poller.register(router, ZMQ.Poller.POLLIN);
            poller.register(pipe, ZMQ.Poller.POLLIN);

            port = router.bindToRandomPort("tcp://*");
            pipe.connect("inproc://csf");
            running = true;
            logger.warn("Running command server on port " + port);
            // Called on the server thread after the bind, so the listener can already read
            // getPort.
            listener.onStarted();

            while (running && !Thread.currentThread().isInterrupted()) {
                try {
                    // The 100 ms timeout lets the loop notice stop or an interrupt within about
                    // that time even with no traffic.
                    poller.poll(100);
                    // Requests are checked first; if both sockets are ready, the pipe is read on
                    // the next pass.
                    if (poller.pollin(0)) {
                        String request;
                        byte[] id;

                        try {
                            // A ROUTER socket delivers the sender's id frame first, then the
                            // request body.
                            id = router.recv();
                            request = router.recvStr();
                        } catch (ZError.IOException exception) {
                            break;
                        }

                        // Formats the id as an unsigned number in at least 40 hex digits for the
                        // trace log; for example a two-byte id 0x00 0x2a prints as 38 zeros
                        // followed by 2a.
                        String hexAddress = String.format("%040x", new BigInteger(1, id));
                        logger.trace("Req from id: [" + hexAddress + "]: " + request);

                        // Any request starting with SUBSCRIBE matches, so a version code can
                        // follow; UNSUBSCRIBE must match exactly.
                        if (request.startsWith("SUBSCRIBE")) {
                            handleSubscribe(id, request, listener);
                        } else if (request.equals("UNSUBSCRIBE")) {
                            unsubscribe(id);
                        } else if (!isSubscribed(id)) {
                            // Sending the id frame first routes the reply back to that client.
                            router.sendMore(id);
                            router.send(MessageSerializer.toJson(new NotSubscribedMessage()));
                        } else {
                            handleRequest(request);
                        }
                    } else if (poller.pollin(1)) {
                        byte[] message = pipe.recv();
                        if (message != null) {
                            synchronized (subscribers) {
                                // The lock keeps subscribe and unsubscribe from changing the list
                                // while it is walked; a failed send to one id is logged and the
                                // remaining ids still receive the message.
                                for (byte[] id : subscribers) {
                                    try {
                                        router.sendMore(id);
                                        router.send(message);
                                    } catch (ZMQException exception) {
                                        logger.warn("Message could not be sent to: [{}]!", id);
                                    } // Message sending failed.
                                }
                            }
                        }
                    }
                } catch (ZError.IOException ioException) {
                    logger.warn(ioException.toString());
                    // An I/O error while polling ends the server: both sockets leave the poller
                    // and the loop exits to the shutdown steps below.
                    poller.unregister(router);
                    poller.unregister(pipe);
                    break;
                }
            }

            try {
                context.close();
            } catch (ZError.IOException exception) {
            }
            // Ended here, after the loop that hands them work: their threads end once the work
            // queued so far is done.
            messageExecutor.shutdown();
            taskExecutor.shutdown();
        });
        // Started from the message executor, so after the bind above: an inproc pipe connected
        // before its bind never receives, and every broadcast then blocks.
        messageExecutor.execute(serverThread::start);
    }

    private void handleRequest(String request) {
        // Yields null when the JSON is not a known command; such requests are logged and dropped
        // without a reply.
        Command baseCommand = CommandSerializer.fromJson(request);

        if (baseCommand == null) {
            logger.warn("Dropping unknown request {}", request);
            return;
        } else if (messageBus != null) {
            // The message bus, when set, sees the command before its task is queued.
            messageBus.dispatch(baseCommand);
        }

        // Queued rather than run, so the server thread goes back to polling while the task
        // executes.
        CommandTask task = taskFactory.createTask(baseCommand);
        // asynchronously execute the command
        taskExecutor.execute(task);
    }

    private void handleSubscribe(final byte[] id, final String request,
                                 ServerEventListener listener) {
        // A repeated SUBSCRIBE from an id already in the list is ignored, so each id appears at
        // most once.
        if (!isSubscribed(id)) {
            int clientVersionCode;
            try {
                // The version code is the text after 'SUBSCRIBE ': 'SUBSCRIBE 12' gives 12, while
                // a bare 'SUBSCRIBE' leaves the word itself and is refused below.
                clientVersionCode = Integer.parseInt(request.replace("SUBSCRIBE ", ""));
            } catch (NumberFormatException exception) {
                // A subscription without a version number is refused; the server keeps serving.
                logger.warn("Ignoring malformed subscription: " + request);
                return;
            }
            logger.debug("Client #" + subscribers.size() + " is subscribing with version code "
                    + clientVersionCode + " (plugin version is "
                    + ProtocolStatus.getPROTOCOL_VERSION_CODE() + ")");

            // Equal or older clients are accepted; a newer one, say code 5 against plugin code 4,
            // only triggers onVersionMismatch and is not added.
            if (clientVersionCode > ProtocolStatus.getPROTOCOL_VERSION_CODE()) {
                // Client is using a newer version of the protocol. Notify user.
                listener.onVersionMismatch();
            } else {
                synchronized (subscribers) {
                    subscribers.add(id);
                }
                // Once the id is added, a broadcast command is queued as a task, so its results
                // can reach the new subscriber.
                Command baseCommand = new BroadcastCommand();
                CommandTask task = taskFactory.createTask(baseCommand);
                taskExecutor.execute(task);
            }
        }
    }

    private void unsubscribe(final byte[] id) {
        synchronized (subscribers) {
            // Removes the first entry equal by content; an unknown id leaves the list unchanged.
            for (int index = 0; index < subscribers.size(); index++) {
                if (Arrays.equals(subscribers.get(index), id)) {
                    subscribers.remove(index);
                    break;
                }
            }
        }
    }

    private boolean isSubscribed(final byte[] id) {
        // Client ids are compared by content, not by array identity.
        synchronized (subscribers) {
            for (byte[] subscriber : subscribers) {
                if (Arrays.equals(subscriber, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ResponseListener...
    @Override
    public void onResponse(final ResponseMessage response) {
        // Responses and drone states take the same path to subscribers.
        broadcast(response);
    }

    @Override
    public void onDroneState(final DroneStateMessage state) {
        broadcast(state);
    }

    private void broadcast(final Message message) {
        // Until the server thread sets running, messages are dropped; LOG messages are dropped
        // without a warning.
        if (!isRunning()) {
            if (message.getType() != MessageType.LOG) {
                logger.warn("Server not started. Ignoring: " + message.getType());
            }
            return;
        } else if (messageBus != null) {
            // The bus gets the message on the caller's thread; serializing and sending happen
            // later on the message executor.
            messageBus.dispatch(message);
        }
        messageExecutor.execute(() -> {
            String msg = MessageSerializer.toJson(message);
            if (message.getType() != MessageType.LOG) {
                logger.debug("Reliable channel message: {}", msg);
            } else {
                // LOG messages go to standard output instead of the logger.
                System.out.println("Reliable channel message: " + msg);
            }
            try {
                // Sent with flags 0 on the PUSH end; the server thread pulls it and forwards it to
                // subscribers. Send failures for LOG messages are not logged.
                socket.send(msg.getBytes(ZMQ.CHARSET), 0);
            } catch (Exception exception) {
                if (message.getType() != MessageType.LOG) {
                    logger.error(exception.toString());
                }
            }
        });
    }

    // Setters...
    public void setTaskFactory(CommandTaskFactory taskFactory) {
        // Must be set before start, which throws otherwise.
        this.taskFactory = taskFactory;
    }

    public synchronized void stop() {
        // The loop exits within one poll timeout, then closes the context and shuts down both
        // executors.
        running = false;
        // Null before the first start, so stop without start only clears the flag.
        if (null != serverThread)
            serverThread.interrupt();
    }

}
