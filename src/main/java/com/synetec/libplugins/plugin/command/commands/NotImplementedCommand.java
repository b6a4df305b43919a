/*
 * Placeholder command that answers its channel with a NotImplementedMessage when executed.
 */
package com.synetec.libplugins.plugin.command.commands;

import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;

public class NotImplementedCommand extends ChannelCommand {

    @Override
    public void execute() {
        getChannel().onResponse(new NotImplementedMessage());
    }

}
