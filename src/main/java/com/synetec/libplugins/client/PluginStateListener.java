/*
 * Receives a plugin client's connected, disconnected and not-found notifications.
 */
package com.synetec.libplugins.client;

public interface PluginStateListener {

    void onConnected();

    void onDisconnected();
    
    void onNotFound();
}
