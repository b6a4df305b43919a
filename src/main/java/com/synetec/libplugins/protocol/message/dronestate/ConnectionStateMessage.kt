/*
 * Consumable drone state message of type CONNECTION_STATE that wraps one ConnectionState; data
 * class equality and hashing use only that value.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.ConnectionState
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class ConnectionStateMessage(val connectionState: ConnectionState) : DroneStateMessage(MessageType.CONNECTION_STATE), Consumable
