/*
 * Consumable drone state message of type CAMERA_FIRMWARE that wraps one Firmware; the same
 * Firmware type also backs the controller and drone firmware messages.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Firmware
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class CameraFirmwareMessage(val firmware: Firmware) : DroneStateMessage(MessageType.CAMERA_FIRMWARE), Consumable
