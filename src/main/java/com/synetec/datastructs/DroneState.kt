/*
 * Holds a mutable snapshot of drone status, from attitude and battery to position and mission
 * state; the class is open for subclassing and has no equals override.
 */
package com.synetec.datastructs

import com.synetec.datastructs.mission.WaypointMissionState
import com.synetec.datastructs.states.FlyingStateType

/**
 * Every field except flyingStateType is nullable and starts as null.
 */
open class DroneState {
    var attitude: Attitude? = null
    var battery: Battery? = null
    var cameraAttitude: Attitude? = null
    var connectedDrone: ConnectedDrone? = null
    var connectionState: ConnectionState? = null
    var droneStorage: DroneStorage? = null
    var droneStorageLocation: String? = null
    var home: Position? = null
    var position: Position? = null
    var rcBattery: Battery? = null
    var satellites: Satellites? = null
    var velocity: Velocity? = null
    var waypointMissionState: WaypointMissionState? = null
    /**
     * Non-null, unlike the other fields, so readers need no null check; it starts as UNKNOWN.
     */
    var flyingStateType: FlyingStateType = FlyingStateType.UNKNOWN
}
