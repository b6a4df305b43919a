package com.synetec.datastructs

/**
 * Battery.
 *
 * @param batteryLevel
 *    The battery level is represented by an integer in the range from 0 to 100.
 *    0 means battery exhausted and 100 means fully charged.
 */
data class Battery(val batteryLevel: Int)
