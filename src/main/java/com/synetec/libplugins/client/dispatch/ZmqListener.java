package com.synetec.libplugins.client.dispatch;

import com.synetec.libplugins.protocol.Message;

import org.zeromq.b;

import zmq.ZError;

/**
 * Receives messages from localhost at the given port on its own thread. Each message is parsed and
 * dispatched on that thread.
 */
public class ZmqListener {
    public static final String TAG = "b";

    private Thread thread;
    private MessageDispatcher dispatcher;

    public ZmqListener(int port, MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // Listening starts in the constructor; there is no separate start call.
        startListening(port);
    }

    private void startListening(int port) {
        final org.zeromq.a context = new org.zeromq.a();
        // Subscriber socket (type 2)
        final b.d socket = context.a(2);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                socket.c("tcp://localhost:" + port);
                socket.a(b.b_3);

                // The loop ends on interruption or on ZError.IOException from a read.
                while (!Thread.interrupted()) {
                    try {
                        String message = socket.b();
                        onMessage(message);
                    } catch (ZError.IOException exception) {
                        break;
                    }
                }
                try {
                    context.a();
                } catch (ZError.IOException exception) {}
            }
        });
        thread.start();
    }

    /**
     * Only interrupts the thread; the loop notices on its next check.
     */
    public void stop() {
        if(thread != null) {
            thread.interrupt();
        }
    }

    private void onMessage(String message) {
        Message deserialized = dispatcher.parse(message);
        dispatcher.dispatch(deserialized);
    }
}
