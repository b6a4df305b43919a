package com.synetec.libplugins.client;

import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

/**
 * Class that receive messages providing the connection to the plugin. For receiving regular messages
 * use the PluginMessageListener
 */
public interface PluginTelemetryListener {

    /**
     * Called each time the plugin connection port changes
     */
    void onTelemetryPort(TelemetryTCPPort telemetryTCPPort);
}
