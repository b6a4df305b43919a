/*
 * Consumable drone state message of type CAMERA_ATTITUDE that carries the camera's Attitude, using
 * the same Attitude type as AttitudeMessage.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Attitude
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class CameraAttitudeMessage(val cameraAttitude: Attitude) : DroneStateMessage(MessageType.CAMERA_ATTITUDE), Consumable
