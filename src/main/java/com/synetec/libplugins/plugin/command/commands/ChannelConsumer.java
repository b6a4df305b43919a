/*
 * Step that andThen runs with the channel after the wrapped command.
 */
package com.synetec.libplugins.plugin.command.commands;

import com.synetec.libplugins.plugin.command.ResponseListener;

public interface ChannelConsumer {

    void accept(ResponseListener reliableChannel);
}
