package com.synetec.pluginyuneec.flightstate;

import com.b.a.a.c_2;
import com.b.a.a.d_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlyingStateMachine {
    final c_2<FlyingState, FlyingTrigger> stateMachine = buildTransitions();
    private static final Logger log = LoggerFactory.getLogger(FlyingStateMachine.class);

    /**
     * Returns the state read after applying the trigger. An IllegalStateException is answered by
     * applying UNKNOWN, which every block below sends to UNKNOWN, so the machine resyncs instead
     * of failing. An exception from that second apply leaves this method, and the error is logged
     * only after recovery succeeds.
     */
    public FlyingState trigger(final FlyingTrigger trigger) {
        try {
            applyTrigger(trigger);
        } catch (IllegalStateException e) {
            applyTrigger(FlyingTrigger.UNKNOWN);
            log.error("Illegal state on trigger", e);
        }
        return stateMachine.a();
    }

    private void applyTrigger(final FlyingTrigger trigger) {
        log.debug("trigger of type {}", trigger);
        // NONE never reaches the table, so it never changes state and needs no row in any block.
        if (trigger == FlyingTrigger.NONE) {
            return;
        }

        final FlyingState prevState = stateMachine.a();
        stateMachine.a(trigger);

        // Logs only real transitions; triggers that keep the current state stay silent.
        if(prevState != stateMachine.a())
            log.debug("trigger transitioned {} -> {}", prevState, stateMachine.a());
    }

    // a(trigger) keeps the current state, a(trigger, state) moves to the given state.
    private c_2<FlyingState, FlyingTrigger> buildTransitions() {
        // Adding a value to FlyingTrigger means deciding its row in each block below.
        final d_2<FlyingState, FlyingTrigger> transitions = new d_2<FlyingState, FlyingTrigger>();

        // From UNKNOWN, most triggers resync directly to the matching state. For example, LANDED
        // goes to LANDED, FLYING goes to IN_MANUAL_FLYING, and MISSION_ITEM_EXECUTED goes to
        // IN_WAYPOINT_MISSION.
        transitions
                .c(FlyingState.UNKNOWN)
                    .a(FlyingTrigger.UNKNOWN)
                    .a(FlyingTrigger.ALTITUDE_DROPPING, FlyingState.LANDING)
                    .a(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .a(FlyingTrigger.LANDED, FlyingState.LANDED)
                    .a(FlyingTrigger.TAKEOFF, FlyingState.TAKING_OFF)
                    .a(FlyingTrigger.HOVERING, FlyingState.LOITERING)
                    .a(FlyingTrigger.FLYING, FlyingState.IN_MANUAL_FLYING)
                    .a(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .a(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .a(FlyingTrigger.REACHED_FIRST_WAYPOINT, FlyingState.IN_WAYPOINT_MISSION)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED, FlyingState.IN_WAYPOINT_MISSION)
                    .a(FlyingTrigger.REACHED_LAST_WAYPOINT, FlyingState.GOING_TO_LAND);

        // On the ground, MISSION_STARTED leads to AUTO_TAKING_OFF, while TAKEOFF leads to
        // TAKING_OFF. ALTITUDE_DROPPING and MISSION_PAUSED are ignored.
        transitions
                .c(FlyingState.LANDED)
                    .a(FlyingTrigger.LANDED)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.MISSION_STOPPED)
                    .a(FlyingTrigger.USER_ABORT)
                    .a(FlyingTrigger.MISSION_PAUSED)
                    .a(FlyingTrigger.ALTITUDE_DROPPING)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.MISSION_STARTED, FlyingState.AUTO_TAKING_OFF)
                    .a(FlyingTrigger.TAKEOFF, FlyingState.TAKING_OFF);

        // Here MISSION_PAUSED returns to LANDED, unlike TAKING_OFF, where it leads to LOITERING.
        // IN_AIR hands over to TAKING_OFF, and REACHED_ALTITUDE goes on to GOING_TO_MISSION.
        transitions
                .c(FlyingState.AUTO_TAKING_OFF)
                    .a(FlyingTrigger.TAKEOFF)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.MISSION_STARTED)
                    .a(FlyingTrigger.ALTITUDE_DROPPING)
                    .a(FlyingTrigger.HOVERING)
                    .a(FlyingTrigger.FLYING)
                    .a(FlyingTrigger.REACHED_FIRST_WAYPOINT)
                    .a(FlyingTrigger.REACHED_ALTITUDE, FlyingState.GOING_TO_MISSION)
                    .a(FlyingTrigger.IN_AIR, FlyingState.TAKING_OFF)
                    .a(FlyingTrigger.MISSION_PAUSED, FlyingState.LANDED)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .a(FlyingTrigger.LANDED, FlyingState.LANDED);

        // REACHED_ALTITUDE leads to GOING_TO_MISSION here even without an earlier MISSION_STARTED,
        // and FLYING leads to IN_MANUAL_FLYING.
        transitions
                .c(FlyingState.TAKING_OFF)
                    .a(FlyingTrigger.TAKEOFF)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.MISSION_STARTED)
                    .a(FlyingTrigger.ALTITUDE_DROPPING)
                    .a(FlyingTrigger.HOVERING)
                    .a(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .a(FlyingTrigger.LANDED, FlyingState.LANDED)
                    .a(FlyingTrigger.FLYING, FlyingState.IN_MANUAL_FLYING)
                    .a(FlyingTrigger.REACHED_ALTITUDE, FlyingState.GOING_TO_MISSION)
                    .a(FlyingTrigger.REACHED_FIRST_WAYPOINT, FlyingState.IN_WAYPOINT_MISSION);

        // Only this block lists NAVIGATED_HOME; the other blocks use NAVIGATING_HOME to reach
        // GOING_TO_LAND.
        transitions
                .c(FlyingState.GOING_TO_MISSION)
                    .a(FlyingTrigger.MISSION_STARTED)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.FLYING)
                    .a(FlyingTrigger.USER_ABORT)
                    .a(FlyingTrigger.REACHED_ALTITUDE)
                    .a(FlyingTrigger.ALTITUDE_DROPPING)
                    .a(FlyingTrigger.HOVERING)
                    .a(FlyingTrigger.IN_AIR)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .a(FlyingTrigger.REACHED_FIRST_WAYPOINT, FlyingState.IN_WAYPOINT_MISSION)
                    .a(FlyingTrigger.NAVIGATED_HOME, FlyingState.GOING_TO_LAND)
                    .a(FlyingTrigger.LANDING, FlyingState.LANDING);

        // HOVERING during a waypoint mission is read as LOITERING, and REACHED_LAST_WAYPOINT
        // starts GOING_TO_LAND.
        transitions
                .c(FlyingState.IN_WAYPOINT_MISSION)
                    .a(FlyingTrigger.FLYING)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.USER_ABORT)
                    .a(FlyingTrigger.REACHED_FIRST_WAYPOINT)
                    .a(FlyingTrigger.ALTITUDE_DROPPING)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.HOVERING, FlyingState.LOITERING)
                    .a(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .a(FlyingTrigger.REACHED_LAST_WAYPOINT, FlyingState.GOING_TO_LAND);

        // MISSION_STARTED resumes to GOING_TO_MISSION, and REACHED_FIRST_WAYPOINT goes straight to
        // IN_WAYPOINT_MISSION.
        transitions
                .c(FlyingState.LOITERING)
                    .a(FlyingTrigger.USER_ABORT)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.MISSION_PAUSED)
                    .a(FlyingTrigger.HOVERING)
                    .a(FlyingTrigger.REACHED_ALTITUDE)
                    .a(FlyingTrigger.ALTITUDE_DROPPING)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .a(FlyingTrigger.REACHED_FIRST_WAYPOINT, FlyingState.IN_WAYPOINT_MISSION)
                    .a(FlyingTrigger.NAVIGATING_HOME, FlyingState.GOING_TO_LAND)
                    .a(FlyingTrigger.LANDING, FlyingState.LANDING);

        // ALTITUDE_DROPPING counts as LANDING here, and FLYING moves to IN_MANUAL_FLYING.
        transitions
                .c(FlyingState.GOING_TO_LAND)
                    .a(FlyingTrigger.USER_ABORT)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.NAVIGATING_HOME)
                    .a(FlyingTrigger.REACHED_LAST_WAYPOINT)
                    .a(FlyingTrigger.REACHED_ALTITUDE)
                    .a(FlyingTrigger.FLYING, FlyingState.IN_MANUAL_FLYING)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.HOVERING, FlyingState.LOITERING)
                    .a(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .a(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .a(FlyingTrigger.ALTITUDE_DROPPING, FlyingState.LANDING)
                    .a(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .a(FlyingTrigger.LANDED, FlyingState.LANDED);

        // Only LANDED, MISSION_PAUSED, MISSION_STARTED and UNKNOWN leave LANDING; every other
        // listed trigger keeps it.
        transitions
                .c(FlyingState.LANDING)
                    .a(FlyingTrigger.USER_ABORT)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.LANDING)
                    .a(FlyingTrigger.NAVIGATING_HOME)
                    .a(FlyingTrigger.ALTITUDE_DROPPING)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .a(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .a(FlyingTrigger.LANDED, FlyingState.LANDED);

        // MISSION_PAUSED keeps IN_MANUAL_FLYING instead of moving to LOITERING.
        transitions
                .c(FlyingState.IN_MANUAL_FLYING)
                    .a(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .a(FlyingTrigger.MISSION_PAUSED)
                    .a(FlyingTrigger.FLYING)
                    .a(FlyingTrigger.HOVERING)
                    .a(FlyingTrigger.USER_ABORT)
                    .a(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .a(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .a(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .a(FlyingTrigger.NAVIGATING_HOME, FlyingState.GOING_TO_LAND)
                    .a(FlyingTrigger.LANDED, FlyingState.LANDED);

        return new c_2<FlyingState, FlyingTrigger>(FlyingState.UNKNOWN, transitions);
    }

}
