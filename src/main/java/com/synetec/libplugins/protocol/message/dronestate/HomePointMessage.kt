/*
 * Wraps a Position as a Consumable drone-state message tagged HOME_POINT; as a data class, two
 * messages are equal when their positions are.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Position
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class HomePointMessage(val position: Position) : DroneStateMessage(MessageType.HOME_POINT), Consumable
