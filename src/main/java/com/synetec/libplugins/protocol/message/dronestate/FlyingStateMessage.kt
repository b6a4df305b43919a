/*
 * Consumable drone state message of type FLYING_STATE that carries one FlyingStateType value; data
 * class equality and hashing use only that value.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.states.FlyingStateType
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class FlyingStateMessage(val flyingStateType: FlyingStateType) : DroneStateMessage(MessageType.FLYING_STATE), Consumable
