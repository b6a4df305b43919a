/*
 * Holds an ordered list of mission items with trigger, heading and region-of-interest settings;
 * waypoints are picked out by each item's type tag.
 */
package com.synetec.datastructs.mission

import com.synetec.datastructs.Position
import com.synetec.datastructs.livephoto.LivePhotoParameters

/**
 * The mission waypoints and optional properties.
 */
data class Mission @JvmOverloads constructor(
    val missionItems: List<MissionItem>,
    val triggerMode: TriggerMode,
    val headingMode: HeadingMode,
    val regionOfInterest: List<Position>,
    val livePhotoParameters: LivePhotoParameters = LivePhotoParameters("", listOf())
) {
    var regionOfInterestUseAltitude: Boolean = false
    var triggerInterval: Double = 0.0

    /**
     * @return List of waypoints from the mission items.
     */
    fun missionWaypoints(): List<MissionItem> = missionItems.filter {
        // Keeps list order; an empty item list yields an empty result.
        it.type == MissionItemType.MISSION_ITEM_WAYPOINT
    }
}
