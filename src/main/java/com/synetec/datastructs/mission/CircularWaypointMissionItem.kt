package com.synetec.datastructs.mission

import com.synetec.datastructs.Position

/**
 * [MissionItem] that commands the drone to orbit a given [position] with the given [radius].
 */
data class CircularWaypointMissionItem(val position: Position, val radius: Double) :
    MissionItem(MissionItemType.MISSION_ITEM_CIRCULAR_WAYPOINT)
