package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.mission.WaypointMissionState
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.DroneStateMessage

/**
 * A [DroneStateMessage] containing the new [WaypointMissionState].
 */

data class WaypointMissionStateMessage(
    val waypointMissionState: WaypointMissionState
) : DroneStateMessage(MessageType.WAYPOINT_MISSION_STATE), Consumable
