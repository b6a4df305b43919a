/*
 * Consumable drone state message of type DRONE_STORAGE that wraps one DroneStorage value; data
 * class equality compares only that value.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.DroneStorage
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class DroneStorageMessage(val droneStorage: DroneStorage) : DroneStateMessage(MessageType.DRONE_STORAGE), Consumable
