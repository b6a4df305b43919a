package com.synetec.libplugins.client;

/**
 * Thrown when a command is sent on a channel that is not in a state to send it.
 */
public class IllegalChannelStateException extends Exception {
    public IllegalChannelStateException(String message) {
        super(message);
    }
}
