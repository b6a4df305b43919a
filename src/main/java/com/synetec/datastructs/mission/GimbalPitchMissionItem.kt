package com.synetec.datastructs.mission

/**
 * [MissionItem] that sets the gimbal pitch to the [gimbalPitch] argument.
 */
data class GimbalPitchMissionItem(val gimbalPitch: Double) :
    MissionItem(MissionItemType.MISSION_ITEM_GIMBAL_PITCH)
