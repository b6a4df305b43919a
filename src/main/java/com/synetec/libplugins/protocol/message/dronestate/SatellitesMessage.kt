/*
 * Carries a Satellites snapshot as a Consumable drone-state message of type SATELLITES; data-class
 * equality and copy are derived from that one property.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Satellites
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class SatellitesMessage(val satellites: Satellites) : DroneStateMessage(MessageType.SATELLITES), Consumable
