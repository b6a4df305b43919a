package com.synetec.datastructs.mission

/**
 * [MissionItem] that commands the drone to return to its launch point.
 */
class ReturnToLaunchMissionItem : MissionItem(MissionItemType.MISSION_ITEM_RETURN_TO_LAUNCH)
