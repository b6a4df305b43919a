package com.synetec.datastructs.mission

/**
 * How photos are triggered during a [Mission]: every [Mission.triggerInterval] meters.
 */
enum class TriggerMode {
    DISTANCE
}
