package com.synetec.datastructs.mission

/**
 * [MissionItem] that sets the drone's speed to the [speed] argument.
 */
data class SpeedMissionItem(val speed: Double) :
    MissionItem(MissionItemType.MISSION_ITEM_SPEED)
