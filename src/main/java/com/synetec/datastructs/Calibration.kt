package com.synetec.datastructs

/**
 * Magnetic calibration.
 *
 * @param isCalibrated True if the magnetic sensor is calibrated.
 */
data class Calibration(val isCalibrated: Boolean)
