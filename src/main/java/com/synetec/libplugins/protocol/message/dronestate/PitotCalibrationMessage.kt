/*
 * Carries a Calibration as a Consumable drone-state message tagged PITOT_CALIBRATION; data-class
 * equality, hashing and copy all come from that single property.
 */
package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Calibration
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

data class PitotCalibrationMessage(val calibration: Calibration) : DroneStateMessage(MessageType.PITOT_CALIBRATION), Consumable
