package com.synetec.datastructs.mission

/**
 * Progress of a waypoint mission.
 */
class WaypointMissionState(
    val lastWaypointIndex: Int,
    val totalWaypointCount: Int
) {

    /**
     * Uses one value for both fields, so totalWaypointCount equals lastWaypointIndex.
     */
    constructor(lastWaypointIndex: Int) : this(lastWaypointIndex, lastWaypointIndex)
}
