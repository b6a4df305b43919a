/*
 * Consumable drone state message of type CONNECTED_DRONE that wraps one ConnectedDrone value; data
 * class equality and hashing use only that value.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.ConnectedDrone
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class ConnectedDroneMessage(val connectedDrone: ConnectedDrone) : DroneStateMessage(MessageType.CONNECTED_DRONE), Consumable
