/*
 * Holds a firmware version that may be null, plus two update flags.
 */
package com.synetec.datastructs

data class Firmware(val firmwareVersion: String?, val needsFirmwareUpdate: Boolean, val hasFirmwareUpdate: Boolean)
