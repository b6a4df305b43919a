/*
 * Consumable drone state message of type ATTITUDE that wraps one Attitude; data class equality
 * compares only that value.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Attitude
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class AttitudeMessage(val attitude: Attitude) : DroneStateMessage(MessageType.ATTITUDE), Consumable
