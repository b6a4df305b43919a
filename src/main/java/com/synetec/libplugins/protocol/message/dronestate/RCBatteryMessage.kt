package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Battery
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Represents an update to the remote controller battery.
 */
data class RCBatteryMessage(val battery: Battery) : DroneStateMessage(MessageType.RC_BATTERY), Consumable
