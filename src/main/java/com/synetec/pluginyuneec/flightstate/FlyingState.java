/*
 * Lists the detailed states that FlyingStateMachine moves between and maps each to a coarser
 * FlyingStateType for callers of getFlyingState. Several states share one type. TAKING_OFF,
 * AUTO_TAKING_OFF and GOING_TO_ALTITUDE all report TAKING_OFF, and IN_MISSION_PAUSED reports
 * IN_WAYPOINT_MISSION.
 */
package com.synetec.pluginyuneec.flightstate;

import com.synetec.datastructs.states.FlyingStateType;

/** States of the flying state machine, each mapped to a FlyingStateType. */
public enum FlyingState {
    TAKING_OFF(FlyingStateType.TAKING_OFF),
    AUTO_TAKING_OFF(FlyingStateType.TAKING_OFF),
    GOING_TO_ALTITUDE(FlyingStateType.TAKING_OFF),

    GOING_TO_MISSION(FlyingStateType.GOING_TO_MISSION),
    IN_WAYPOINT_MISSION(FlyingStateType.IN_WAYPOINT_MISSION),
    IN_MISSION_PAUSED(FlyingStateType.IN_WAYPOINT_MISSION),

    IN_MANUAL_FLYING(FlyingStateType.IN_MANUAL_FLYING),
    LOITERING(FlyingStateType.LOITERING),

    GOING_TO_LAND(FlyingStateType.GOING_TO_LAND),
    LANDING(FlyingStateType.LANDING),
    LANDED(FlyingStateType.LANDED),

    UNKNOWN(FlyingStateType.UNKNOWN),
    UNKNOWN_ABORTED(FlyingStateType.UNKNOWN);


    private final FlyingStateType flyingState;

    FlyingState(FlyingStateType flyingState){
        this.flyingState= flyingState;
    }

    public FlyingStateType getFlyingState() {
        return this.flyingState;
    }

}
