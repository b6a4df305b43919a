/*
 * Consumable drone state message of type GEOFENCE that wraps one Geofence value; data class
 * equality compares only that value.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Geofence
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class GeofenceMessage(val geofence: Geofence) : DroneStateMessage(MessageType.GEOFENCE), Consumable
