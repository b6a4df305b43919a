/*
 * Background service that connects, through a PluginConnectionMonitor, to the plugin named in the
 * intent extras. It waits for the connection to report CONNECTED, then sends abort mission, return
 * to launch and disconnect in that order, and stops itself. Connection states that arrive before
 * CONNECTED are passed over, and an error in the state stream is only logged.
 */
package com.synetec.libplugins.plugin.utils;

import android.app.IntentService;
import android.content.Intent;

import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.client.PluginInfo;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.reconnect.PluginConnectionMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopMissionIntentService extends IntentService {

    private static final Logger logger = LoggerFactory.getLogger(StopMissionIntentService.class);

    /**
     * One monitor per service instance, reused for each intent the service handles.
     */
    private PluginConnectionMonitor connectionMonitor = new PluginConnectionMonitor();

    public StopMissionIntentService() {
        super("StopMissionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.debug("onHandleIntent()");

        // Missing extras come back as null and are passed to PluginInfo unchanged.
        String pluginAppName = intent.getStringExtra("plugin_app_name");
        String pluginPkgName = intent.getStringExtra("plugin_pkg_name");
        String pluginServiceClassName = intent.getStringExtra("plugin_service_class_name");

        PluginInfo conf = new PluginInfo(pluginAppName, pluginPkgName, pluginServiceClassName);

        PluginClient pluginClient = new PluginClient(this, conf);

        this.connectionMonitor.connectTo(pluginClient);

        // Waits here until the sequence has run: an IntentService stops once onHandleIntent returns.
        this.connectionMonitor.observe(ConnectionStateMessage.class)
                .takeUntil((ConnectionStateMessage message) -> message.getConnectionState().getState() == ConnectionState.State.CONNECTED)
                .blockingSubscribe((ConnectionStateMessage connectionStateMessage) -> {

                    // takeUntil passes the CONNECTED message on before completing, and earlier
                    // states reach this callback too, so this check selects the one message that
                    // triggers the commands.
                    if (connectionStateMessage.getConnectionState().getState() == ConnectionState.State.CONNECTED) {
                        this.connectionMonitor.abortMission();
                        this.connectionMonitor.returnToLaunch();
                        this.connectionMonitor.disconnect();
                        stopSelf();
                    }
                }, e -> {
                    // The error ends the blocking wait, so onHandleIntent returns and the service
                    // finishes.
                    logger.error("Error in Rx sub", e);
                });
    }
}
