/*
 * Implements both listener callbacks as empty methods, so anonymous subclasses can override only
 * the callback they need.
 */
package com.synetec.libplugins.client;

import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

public class NoOpPluginListener implements PluginMessageListener {

    @Override
    public void onMessage(Message message) {
        // NO-OP
    }

    @Override
    public void onTelemetryPort(TelemetryTCPPort telemetryTCPPort) {
        // NO-OP
    }
}
