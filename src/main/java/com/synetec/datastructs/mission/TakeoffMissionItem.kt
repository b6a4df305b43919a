package com.synetec.datastructs.mission

/**
 * [MissionItem] that commands the drone to takeoff at a given [altitude].
 */
data class TakeoffMissionItem(val altitude: Double) :
    MissionItem(MissionItemType.MISSION_ITEM_TAKEOFF)
