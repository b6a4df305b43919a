/*
 * Receiver of messages from MessageDispatcher, called on a per-listener thread.
 */
package com.synetec.libplugins.plugin.utils;

import com.synetec.libplugins.protocol.Message;

public interface MessageListener {
    void onMessage(Message message);
}
