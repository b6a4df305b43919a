package com.synetec.libplugins.plugin.command;

/**
 * Thrown when the command server cannot be set up.
 */
public class CommandServerException extends RuntimeException {
    public CommandServerException(String message) {
        super(message);
    }
}
