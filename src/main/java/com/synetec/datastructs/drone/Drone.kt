package com.synetec.datastructs.drone

/**
 * A drone with its default and supported camera ids.
 */
data class Drone(
    val id: String,
    val name: String,
    var defaultCameraId: String,
    var supportedCameraIds: MutableList<String> = mutableListOf()
)
