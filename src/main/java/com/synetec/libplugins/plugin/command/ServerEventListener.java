/*
 * Command server callbacks: started listening, or a client speaks a newer protocol.
 */
package com.synetec.libplugins.plugin.command;

public interface ServerEventListener {

    void onStarted();

    void onVersionMismatch();

}
