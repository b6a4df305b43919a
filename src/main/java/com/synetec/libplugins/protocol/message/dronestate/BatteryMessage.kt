/*
 * Consumable drone state message of type BATTERY that wraps one Battery value; data class equality
 * compares only that value.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Battery
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class BatteryMessage(val battery: Battery) : DroneStateMessage(MessageType.BATTERY), Consumable
