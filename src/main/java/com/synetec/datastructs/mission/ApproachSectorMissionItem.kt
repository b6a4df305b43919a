package com.synetec.datastructs.mission

import com.synetec.datastructs.ApproachSector

/**
 * [MissionItem] that sets the [approachSector] of the mission.
 */
data class ApproachSectorMissionItem(val approachSector: ApproachSector) :
    MissionItem(MissionItemType.MISSION_ITEM_APPROACH_SECTOR)
