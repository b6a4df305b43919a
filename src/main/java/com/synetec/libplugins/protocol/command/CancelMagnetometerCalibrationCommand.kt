/*
 * Singleton command without payload, tagged with the cancel-magnetometer-calibration message type.
 */
package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

object CancelMagnetometerCalibrationCommand : Command(MessageType.CANCEL_MAGNETOMETER_CALIBRATION)
