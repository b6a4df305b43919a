/*
 * Bridges the server and the local command sender on a dedicated thread that shares one ZeroMQ
 * context. The thread opens a DEALER to the server and a PULL on the in-process relay, announces
 * itself with SUBSCRIBE and the protocol version code, then polls both sockets. Server text is
 * parsed and dispatched on this thread, and relayed commands are forwarded to the server
 * unchanged. An UNSUBSCRIBE command is still forwarded and then ends the loop, after which the
 * context is destroyed.
 */
package com.synetec.libplugins.client.channel;

import com.synetec.libplugins.client.dispatch.MessageDispatcher;
import com.synetec.libplugins.protocol.ProtocolStatus;

import java.io.UnsupportedEncodingException;
import java.nio.channels.ClosedSelectorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZMQException;
import org.zeromq.ZMQ;

/*
 * Runs the subscription loop on its own thread: dispatches messages from the server
 * and relays commands arriving over the in-process socket to the server.
 */
public class SubscribeWorker {
    private static final Logger logger = LoggerFactory.getLogger(SubscribeWorker.class);

    private Thread thread;
    private volatile boolean running = false;
    private MessageDispatcher dispatcher;
    private org.zeromq.ZContext context;
    private String address;

    SubscribeWorker(MessageDispatcher dispatcher, org.zeromq.ZContext context, String address) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.address = address;
    }

    public synchronized void start() {
        if (running) return;
        thread = new Thread(() -> {
            ZMQ.Socket dealer = context.createSocket(ZMQ.DEALER);
            dealer.connect(address);
            ZMQ.Socket receive = context.createSocket(ZMQ.PULL);
            receive.connect("inproc://ReliableCR");
            // Registration order fixes the poll indices: 0 is the server DEALER and 1 is the relay
            // PULL.
            ZMQ.Poller poller = new ZMQ.Poller(2);
            poller.register(dealer, ZMQ.Poller.POLLIN);
            poller.register(receive, ZMQ.Poller.POLLIN);

            boolean stopped = false;
            String subscribe = "SUBSCRIBE " + ProtocolStatus.INSTANCE.getPROTOCOL_VERSION_CODE();
            logger.debug("Sending: " + subscribe);
            dealer.send(subscribe.getBytes(ZMQ.CHARSET), 0);
            while (!Thread.interrupted() && !stopped) {
                try {
                    // poll has no timeout, so the thread blocks until a socket is readable and
                    // rechecks the loop condition only after something arrives.
                    poller.poll();
                    if (poller.pollin(0)) {
                        /* Got message from server. */
                        try {
                            String message = dealer.recvStr();
                            logger.trace("Received message: " + message);
                            // Parsing and every listener callback run synchronously on this worker
                            // thread.
                            dispatcher.dispatch(dispatcher.parse(message));
                        } catch (ZMQException exception) {
                            exception.printStackTrace();
                            break;
                        } catch (ClosedSelectorException exception) {
                            logger.error(exception.toString());
                            break;
                        }
                    } else if (poller.pollin(1)) {
                        byte[] command = receive.recv();
                        try {
                            String commandString = new String(command, "UTF-8");
                            int index = commandString.indexOf("UNSUBSCRIBE");
                            // An index of 0 means the command starts with UNSUBSCRIBE; the flag
                            // stops the loop only after the command has been sent below.
                            if (index == 0) stopped = true;
                        } catch (UnsupportedEncodingException exc) {
                            exc.printStackTrace();
                        }
                        dealer.send(command, 0);
                    }
                } catch (ZMQException exception) {
                    // Errors from poll are logged and the loop continues.
                    logger.error(exception.toString());
                }
            }
            try {
                dealer.close();
                // Destroying the context also closes the sockets created on it, including the PULL
                // socket and the PUSH socket that CommandChannel created on the same context.
                context.destroy();
            } catch (ZMQException exception) {
                logger.error(exception.toString());
            }
        });
        thread.start();
        running = true;
    }

    public synchronized void stop() {
        // stop only clears the flag, which lets start run again; it does not touch the thread,
        // whose loop ends on UNSUBSCRIBE, an interrupt or a server receive error.
        if (!running) return;
        running = false;
    }

}
