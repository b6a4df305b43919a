package com.synetec.datastructs.mission

import com.synetec.datastructs.Attitude
import com.synetec.datastructs.Position

/**
 * [MissionItem] that commands the drone to move to a given [position] with a specific [attitude].
 */
data class WaypointMissionItem(val position: Position, val attitude: Attitude) :
    MissionItem(MissionItemType.MISSION_ITEM_WAYPOINT)
