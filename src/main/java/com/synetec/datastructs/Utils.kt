/*
 * Finds waypoint items by their ordinal among mission items of mixed types. getNthWaypoint asks
 * the index search for a position and casts the item found there. The search rejects ordinals
 * outside the list size, then counts only waypoint and circular-waypoint items. Failures are
 * unchecked IndexOutOfBoundsException or WaypointMissionItemNotFoundException.
 */
package com.synetec.datastructs

import com.synetec.datastructs.mission.MissionItem
import com.synetec.datastructs.mission.MissionItemType
import com.synetec.datastructs.mission.WaypointMissionItem

object Utils {

    fun getNthWaypoint(missionItems: List<MissionItem>, waypointNumber: Int): WaypointMissionItem {
        val index = getIndexOfNthWaypointMissionItem(missionItems, waypointNumber)
        // Throws ClassCastException if the item at that index is not a WaypointMissionItem.
        return missionItems[index] as WaypointMissionItem
    }

    //region Helpers

    fun getIndexOfNthWaypointMissionItem(items: List<MissionItem>, waypointNumber: Int): Int {
        checkSearchIndexValidity(items, waypointNumber)
        // Example: for [other, W, W] and waypointNumber 1, index goes 1, 2, then the third item
        // makes lastWaypointNumber 1 and the search returns 2.
        var index = 0
        var lastWaypointNumber = -1
        for (item in items) {
            // Short-circuit evaluation means lastWaypointNumber only counts waypoint items. Starting
            // it at -1 makes the first waypoint 0.
            if (isWaypointMissionItem(item) && ++lastWaypointNumber == waypointNumber) {
                break
            }
            ++index
        }
        // An ordinal that passes the size check but exceeds the waypoint count ends the loop below
        // the target and throws.
        if (!nthWaypointWasFound(waypointNumber, lastWaypointNumber)) {
            throw WaypointMissionItemNotFoundException()
        }
        return index
    }


    private fun isWaypointMissionItem(missionItem: MissionItem): Boolean {
        return missionItem.type == MissionItemType.MISSION_ITEM_WAYPOINT ||
                missionItem.type == MissionItemType.MISSION_ITEM_CIRCULAR_WAYPOINT
    }

    //endregion

    //region Utils

    private fun checkSearchIndexValidity(missionItems: List<MissionItem>, waypointNumber: Int) {
        if (waypointNumber < 0 || waypointNumber >= missionItems.size) {
            throw IndexOutOfBoundsException()
        }
    }

    private fun nthWaypointWasFound(waypointNumber: Int, lastWaypointNumber: Int): Boolean {
        return lastWaypointNumber == waypointNumber
    }

    //endregion

    class WaypointMissionItemNotFoundException : RuntimeException()
}
