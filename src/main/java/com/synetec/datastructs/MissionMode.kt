package com.synetec.datastructs

/**
 * How a mission is flown: along the uploaded waypoints, or by hand.
 */
enum class MissionMode {
    WAYPOINT,
    MANUAL
}
