/*
 * Singleton command without payload, tagged with the start-magnetometer-calibration message type.
 */
package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

object StartMagnetometerCalibrationCommand : Command(MessageType.START_MAGNETOMETER_CALIBRATION)
