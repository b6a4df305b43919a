package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Network
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Represents an update of the network.
 */
data class NetworkMessage(val network: Network) : DroneStateMessage(MessageType.NETWORK), Consumable
