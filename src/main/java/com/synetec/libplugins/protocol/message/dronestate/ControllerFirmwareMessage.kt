/*
 * Consumable drone state message that wraps one Firmware; its class and its MessageType,
 * CONTROLLER_FIRMWARE, tell it apart from the camera and drone firmware messages.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Firmware
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class ControllerFirmwareMessage(val firmware: Firmware) : DroneStateMessage(MessageType.CONTROLLER_FIRMWARE), Consumable
