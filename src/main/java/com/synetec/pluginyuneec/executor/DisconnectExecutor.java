/*
 * Channel command that drops the drone link through the SDK's static Connection.removeConnection
 * call.
 */
package com.synetec.pluginyuneec.executor;

import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.yuneec.sdk.Connection;

public class DisconnectExecutor extends ChannelCommand {

    @Override
    public void execute() {
        Connection.removeConnection();
    }
}
