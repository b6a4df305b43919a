package com.synetec.libplugins.protocol.message.dronestate

import com.synetec.datastructs.Calibration
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * Magnetometer values from calibration.
 */
data class MagnetometerCalibrationMessage(val calibration: Calibration) : DroneStateMessage(MessageType.MAGNETOMETER_CALIBRATION), Consumable
