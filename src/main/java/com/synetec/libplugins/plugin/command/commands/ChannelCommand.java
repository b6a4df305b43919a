/*
 * A command that runs against a ResponseListener stored on each instance. Its execute reads that
 * listener through getChannel, which throws until setChannel has been called. andThen chains a
 * follow-up step onto a command.
 */
package com.synetec.libplugins.plugin.command.commands;

import com.synetec.libplugins.plugin.command.ResponseListener;

/**
 * Sends a command over reliable channel
 *
 */
public abstract class ChannelCommand {

    private ResponseListener channel;

    public void setChannel(ResponseListener channel) {
        this.channel = channel;
    }

    public ResponseListener getChannel() {
        if (channel == null) {
            throw new RuntimeException("setReliableChannel must be call before!");
        }
        return channel;
    }

    /**
     * The wrapper passes its own channel to this command, runs it, and then gives the same channel
     * to consumer.
     */
    public ChannelCommand andThen(ChannelConsumer consumer) {

        ChannelCommand command = this;
        return new ChannelCommand() {
            @Override
            public void execute() {

                ResponseListener responseListener = getChannel();

                command.setChannel(responseListener);
                command.execute();

                consumer.accept(responseListener);
            }
        };
    }

    public abstract void execute();
}
