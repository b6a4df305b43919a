package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Position
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Represents an update to the position of the drone.
 */
data class PositionMessage(
        val position: Position
) : DroneStateMessage(MessageType.POSITION), Consumable
