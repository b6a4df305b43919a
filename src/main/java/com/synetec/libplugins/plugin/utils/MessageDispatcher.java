/*
 * Fans each message out to every registered listener, each listener on its own single thread. A
 * slow listener therefore does not hold up the others, and each listener sees messages in dispatch
 * order. Adding, removing and dispatching are all queued on one dispatch thread. That thread is
 * the only one that touches the HashMap, and a listener added after a dispatch call misses that
 * message.
 */
package com.synetec.libplugins.plugin.utils;

import com.synetec.libplugins.protocol.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageDispatcher {

    private List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private Map<MessageListener, ExecutorService> executors = new HashMap<>();
    private Executor dispatchExecutor = Executors.newSingleThreadExecutor();

    public void dispatch(Message message){

        dispatchExecutor.execute(()->{

            for (MessageListener listener: listeners) {
                executors.get(listener).execute(() -> listener.onMessage(message));
            }
        });
    }

    public void addListener(MessageListener listener){

        dispatchExecutor.execute(()->{

            listeners.add(listener);
            executors.put(listener, Executors.newSingleThreadExecutor());
        });
    }

    public void removeListener(MessageListener listener){

        dispatchExecutor.execute(()->{

            listeners.remove(listener);
            // The listener's thread ends once the messages already handed to it are delivered.
            ExecutorService executor = executors.remove(listener);
            if (executor != null) executor.shutdown();
        });
    }
}
