/*
 * Carries a Velocity reading as a Consumable drone-state message of type VELOCITY, compared by
 * value through its single constructor property.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Velocity
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class VelocityMessage(val velocity: Velocity) : DroneStateMessage(MessageType.VELOCITY), Consumable
