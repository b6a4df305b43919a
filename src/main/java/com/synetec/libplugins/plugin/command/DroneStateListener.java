/*
 * Callback for drone state messages that also receives responses through the inherited method.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.protocol.message.DroneStateMessage;

public interface DroneStateListener extends ResponseListener {

    void onDroneState(DroneStateMessage state);

}
