/*
 * Receives telemetry text published on a local TCP port and hands each message to a
 * MessageDispatcher. The constructor starts the receiving thread at once. stop ends it through a
 * flag and an interrupt, and the context is destroyed when the loop exits.
 */
package com.synetec.libplugins.client.dispatch;

import com.synetec.libplugins.protocol.Message;

import org.zeromq.ZMQ;

import zmq.ZError;

public class ZmqListener {
    public static final String TAG = ZmqListener.class.getSimpleName();

    private Thread thread;
    private volatile boolean stopped;
    private MessageDispatcher dispatcher;

    public ZmqListener(int port, MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        startListening(port);
    }

    private void startListening(int port) {
        final org.zeromq.ZContext context = new org.zeromq.ZContext();
        // Subscriber socket (type 2)
        final ZMQ.Socket socket = context.createSocket(ZMQ.SUB);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                socket.connect("tcp://localhost:" + port);
                // Subscribing to all topics with a 100 ms receive timeout makes recvStr return
                // null when idle, so the loop rechecks stopped at least every 100 ms.
                socket.subscribe(ZMQ.SUBSCRIPTION_ALL);
                socket.setReceiveTimeOut(100);

                while (!stopped && !Thread.interrupted()) {
                    try {
                        String message = socket.recvStr();
                        if (message != null) onMessage(message);
                    } catch (ZError.IOException exception) {
                        // An I/O error ends the loop; the context is still destroyed below.
                        break;
                    }
                }
                try {
                    context.destroy();
                } catch (ZError.IOException exception) {}
            }
        });
        thread.start();
    }

    /**
     * Marks the listener stopped and interrupts the thread; the loop notices on its next check.
     */
    public void stop() {
        stopped = true;
        if(thread != null) {
            thread.interrupt();
        }
    }

    private void onMessage(String message) {
        Message deserialized = dispatcher.parse(message);
        dispatcher.dispatch(deserialized);
    }
}
