package com.synetec.datastructs.drone

/**
 * Kinds of accessory a connected drone reports, each with its name.
 */
enum class AccessoryType {
    REMOTE_CONTROLLER
}
