package com.synetec.datastructs.mission

/**
 * The type of a [MissionItem]. Its name travels as the item's "type" in JSON.
 */
enum class MissionItemType {
    MISSION_ITEM_WAYPOINT,
    MISSION_ITEM_CIRCULAR_WAYPOINT,
    MISSION_ITEM_SPEED,
    MISSION_ITEM_GIMBAL_PITCH,
    MISSION_ITEM_TAKEOFF,
    MISSION_ITEM_RETURN_TO_LAUNCH,
    MISSION_ITEM_APPROACH_SECTOR
}
