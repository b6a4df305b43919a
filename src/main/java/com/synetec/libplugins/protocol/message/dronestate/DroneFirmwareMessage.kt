/*
 * Consumable drone state message of type DRONE_FIRMWARE that wraps one Firmware value; data class
 * equality compares only that value.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Firmware
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class DroneFirmwareMessage(val firmware: Firmware) : DroneStateMessage(MessageType.DRONE_FIRMWARE), Consumable
