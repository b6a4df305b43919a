/*
 * Consumable drone state message of type DRONE_STORAGE_LOCATION that carries the storage location
 * as a plain String.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class DroneStorageLocationMessage(val droneStorageLocation: String) : DroneStateMessage(MessageType.DRONE_STORAGE_LOCATION), Consumable
