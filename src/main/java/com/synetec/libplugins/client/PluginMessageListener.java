package com.synetec.libplugins.client;

import com.synetec.libplugins.protocol.Message;

/**
 * Class that receive Messages from the plugin
 */
public interface PluginMessageListener extends PluginTelemetryListener {
    
    /**
     * Called for each message received from the plugin service
     */
    void onMessage(Message message);

}
