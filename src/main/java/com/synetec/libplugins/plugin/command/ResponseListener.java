/*
 * Single callback through which response messages are delivered to whoever implements it.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.protocol.message.ResponseMessage;

public interface ResponseListener {
    void onResponse(ResponseMessage message);
}
