package com.synetec.datastructs.states

/**
 * Flying state indicates what the drone is doing at the moment.
 */
enum class FlyingStateType {
    TAKING_OFF,
    GOING_TO_MISSION,
    IN_WAYPOINT_MISSION,
    IN_MANUAL_FLYING,
    LOITERING,
    GOING_TO_LAND,
    LANDING,
    LANDED,
    UNKNOWN;

    companion object {
        /**
         * True only for take-off, transit to the mission and waypoint flight; loitering, manual
         * flying and landing states are excluded.
         */
        fun isInAutoMission(flyingState: FlyingStateType) =
                TAKING_OFF == flyingState ||
                        GOING_TO_MISSION == flyingState ||
                        IN_WAYPOINT_MISSION == flyingState
    }
}
