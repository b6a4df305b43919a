/*
 * Tracks the flight phase with a stateless4j machine that starts in UNKNOWN and advances once per
 * trigger. Callers use trigger(), which fires the event through applyTrigger and returns the
 * resulting state; FlyingStateTransformer calls it for each upstream trigger. If the current state
 * neither permits nor ignores a trigger, stateless4j throws IllegalStateException, and trigger()
 * then fires UNKNOWN instead. An unexpected event therefore resets tracking rather than passing an
 * error to the caller. Each instance holds one machine, and all callers of that instance share its
 * state.
 */
package com.synetec.pluginyuneec.flightstate;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlyingStateMachine {
    /**
     * This field holds the only mutable state, the current FlyingState, which begins at UNKNOWN as
     * set in buildTransitions.
     */
    final StateMachine<FlyingState, FlyingTrigger> stateMachine = buildTransitions();
    private static final Logger log = LoggerFactory.getLogger(FlyingStateMachine.class);

    /**
     * Returns the state after handling the trigger and does not let IllegalStateException escape.
     * For example, LANDED neither permits nor ignores FLYING, so fire throws; UNKNOWN is then
     * fired from LANDED, and UNKNOWN is returned.
     */
    public FlyingState trigger(final FlyingTrigger trigger) {
        try {
            applyTrigger(trigger);
        } catch (IllegalStateException e) {
            // Every reachable state permits or ignores UNKNOWN: these are the ten configured
            // states, UNKNOWN among them, since no permit targets any other. This second fire
            // therefore does not throw; in UNKNOWN itself it is ignored, and the state stays
            // UNKNOWN.
            applyTrigger(FlyingTrigger.UNKNOWN);
            log.error("Illegal state on trigger", e);
        }
        return stateMachine.getState();
    }

    private void applyTrigger(final FlyingTrigger trigger) {
        log.debug("trigger of type {}", trigger);
        // No state configures NONE, so firing it would throw and reset the machine to UNKNOWN.
        // Returning early keeps the current state instead.
        if (trigger == FlyingTrigger.NONE) {
            return;
        }

        // The state is captured before firing so that only real changes are logged. An ignored
        // trigger leaves the state unchanged, so nothing is logged.
        final FlyingState prevState = stateMachine.getState();
        stateMachine.fire(trigger);

        if(prevState != stateMachine.getState())
            log.debug("trigger transitioned {} -> {}", prevState, stateMachine.getState());
    }

    // ignore(trigger) keeps the current state, permit(trigger, state) moves to the given state.
    private StateMachine<FlyingState, FlyingTrigger> buildTransitions() {
        final StateMachineConfig<FlyingState, FlyingTrigger> transitions = new StateMachineConfig<FlyingState, FlyingTrigger>();

        // From UNKNOWN, most observations set a state directly; for example, HOVERING leads to
        // LOITERING and ALTITUDE_DROPPING to LANDING. Triggers not listed here, such as
        // REACHED_ALTITUDE, IN_AIR or NAVIGATING_HOME, throw, and the UNKNOWN fallback leaves the
        // machine in UNKNOWN.
        transitions
                .configure(FlyingState.UNKNOWN)
                    .ignore(FlyingTrigger.UNKNOWN)
                    .permit(FlyingTrigger.ALTITUDE_DROPPING, FlyingState.LANDING)
                    .permit(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .permit(FlyingTrigger.LANDED, FlyingState.LANDED)
                    .permit(FlyingTrigger.TAKEOFF, FlyingState.TAKING_OFF)
                    .permit(FlyingTrigger.HOVERING, FlyingState.LOITERING)
                    .permit(FlyingTrigger.FLYING, FlyingState.IN_MANUAL_FLYING)
                    .permit(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .permit(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .permit(FlyingTrigger.REACHED_FIRST_WAYPOINT, FlyingState.IN_WAYPOINT_MISSION)
                    .permit(FlyingTrigger.MISSION_ITEM_EXECUTED, FlyingState.IN_WAYPOINT_MISSION)
                    .permit(FlyingTrigger.REACHED_LAST_WAYPOINT, FlyingState.GOING_TO_LAND);

        // On the ground, MISSION_STARTED leads to AUTO_TAKING_OFF, while TAKEOFF leads to
        // TAKING_OFF. HOVERING, FLYING and IN_AIR are not listed, so in LANDED each of them falls
        // back to UNKNOWN.
        transitions
                .configure(FlyingState.LANDED)
                    .ignore(FlyingTrigger.LANDED)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.MISSION_STOPPED)
                    .ignore(FlyingTrigger.USER_ABORT)
                    .ignore(FlyingTrigger.MISSION_PAUSED)
                    .ignore(FlyingTrigger.ALTITUDE_DROPPING)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.MISSION_STARTED, FlyingState.AUTO_TAKING_OFF)
                    .permit(FlyingTrigger.TAKEOFF, FlyingState.TAKING_OFF);

        // REACHED_ALTITUDE moves an automatic takeoff on to GOING_TO_MISSION, and IN_AIR moves it
        // to TAKING_OFF. Here MISSION_PAUSED returns to LANDED; every other state that permits
        // MISSION_PAUSED sends it to LOITERING.
        transitions
                .configure(FlyingState.AUTO_TAKING_OFF)
                    .ignore(FlyingTrigger.TAKEOFF)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.MISSION_STARTED)
                    .ignore(FlyingTrigger.ALTITUDE_DROPPING)
                    .ignore(FlyingTrigger.HOVERING)
                    .ignore(FlyingTrigger.FLYING)
                    .ignore(FlyingTrigger.REACHED_FIRST_WAYPOINT)
                    .permit(FlyingTrigger.REACHED_ALTITUDE, FlyingState.GOING_TO_MISSION)
                    .permit(FlyingTrigger.IN_AIR, FlyingState.TAKING_OFF)
                    .permit(FlyingTrigger.MISSION_PAUSED, FlyingState.LANDED)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .permit(FlyingTrigger.LANDED, FlyingState.LANDED);

        // IN_AIR is listed in AUTO_TAKING_OFF but not here, so an IN_AIR arriving in TAKING_OFF
        // falls back to UNKNOWN. REACHED_ALTITUDE and REACHED_FIRST_WAYPOINT carry a takeoff
        // straight into the mission states.
        transitions
                .configure(FlyingState.TAKING_OFF)
                    .ignore(FlyingTrigger.TAKEOFF)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.MISSION_STARTED)
                    .ignore(FlyingTrigger.ALTITUDE_DROPPING)
                    .ignore(FlyingTrigger.HOVERING)
                    .permit(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .permit(FlyingTrigger.LANDED, FlyingState.LANDED)
                    .permit(FlyingTrigger.FLYING, FlyingState.IN_MANUAL_FLYING)
                    .permit(FlyingTrigger.REACHED_ALTITUDE, FlyingState.GOING_TO_MISSION)
                    .permit(FlyingTrigger.REACHED_FIRST_WAYPOINT, FlyingState.IN_WAYPOINT_MISSION);

        // NAVIGATING_HOME reaches GOING_TO_LAND here as in the other blocks.
        transitions
                .configure(FlyingState.GOING_TO_MISSION)
                    .ignore(FlyingTrigger.MISSION_STARTED)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.FLYING)
                    .ignore(FlyingTrigger.USER_ABORT)
                    .ignore(FlyingTrigger.REACHED_ALTITUDE)
                    .ignore(FlyingTrigger.ALTITUDE_DROPPING)
                    .ignore(FlyingTrigger.HOVERING)
                    .ignore(FlyingTrigger.IN_AIR)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .permit(FlyingTrigger.REACHED_FIRST_WAYPOINT, FlyingState.IN_WAYPOINT_MISSION)
                    .permit(FlyingTrigger.NAVIGATING_HOME, FlyingState.GOING_TO_LAND)
                    .permit(FlyingTrigger.LANDING, FlyingState.LANDING);

        // During a waypoint mission, HOVERING and MISSION_PAUSED both lead to LOITERING, and
        // REACHED_LAST_WAYPOINT leads to GOING_TO_LAND. LANDING, LANDED and NAVIGATING_HOME are
        // not listed here, so each of them falls back to UNKNOWN.
        transitions
                .configure(FlyingState.IN_WAYPOINT_MISSION)
                    .ignore(FlyingTrigger.FLYING)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.USER_ABORT)
                    .ignore(FlyingTrigger.REACHED_FIRST_WAYPOINT)
                    .ignore(FlyingTrigger.ALTITUDE_DROPPING)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.HOVERING, FlyingState.LOITERING)
                    .permit(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .permit(FlyingTrigger.REACHED_LAST_WAYPOINT, FlyingState.GOING_TO_LAND);

        // MISSION_PAUSED in most flying states leads here, and MISSION_STARTED resumes from here
        // through GOING_TO_MISSION. FLYING and LANDED are not listed, so either one falls back to
        // UNKNOWN.
        transitions
                .configure(FlyingState.LOITERING)
                    .ignore(FlyingTrigger.USER_ABORT)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.MISSION_PAUSED)
                    .ignore(FlyingTrigger.HOVERING)
                    .ignore(FlyingTrigger.REACHED_ALTITUDE)
                    .ignore(FlyingTrigger.ALTITUDE_DROPPING)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .permit(FlyingTrigger.REACHED_FIRST_WAYPOINT, FlyingState.IN_WAYPOINT_MISSION)
                    .permit(FlyingTrigger.NAVIGATING_HOME, FlyingState.GOING_TO_LAND)
                    .permit(FlyingTrigger.LANDING, FlyingState.LANDING);

        // Here ALTITUDE_DROPPING moves to LANDING, while LOITERING, LANDING and
        // IN_WAYPOINT_MISSION ignore it. FLYING or HOVERING take the vehicle out of the landing
        // approach, into IN_MANUAL_FLYING or LOITERING.
        transitions
                .configure(FlyingState.GOING_TO_LAND)
                    .ignore(FlyingTrigger.USER_ABORT)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.NAVIGATING_HOME)
                    .ignore(FlyingTrigger.REACHED_LAST_WAYPOINT)
                    .ignore(FlyingTrigger.REACHED_ALTITUDE)
                    .permit(FlyingTrigger.FLYING, FlyingState.IN_MANUAL_FLYING)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.HOVERING, FlyingState.LOITERING)
                    .permit(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .permit(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .permit(FlyingTrigger.ALTITUDE_DROPPING, FlyingState.LANDING)
                    .permit(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .permit(FlyingTrigger.LANDED, FlyingState.LANDED);

        // LANDED ends the landing. MISSION_PAUSED and MISSION_STARTED can still move the machine
        // into LOITERING or GOING_TO_MISSION. HOVERING and FLYING are not listed, so they fall
        // back to UNKNOWN.
        transitions
                .configure(FlyingState.LANDING)
                    .ignore(FlyingTrigger.USER_ABORT)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.LANDING)
                    .ignore(FlyingTrigger.NAVIGATING_HOME)
                    .ignore(FlyingTrigger.ALTITUDE_DROPPING)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.MISSION_PAUSED, FlyingState.LOITERING)
                    .permit(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .permit(FlyingTrigger.LANDED, FlyingState.LANDED);

        // Manual flight ignores HOVERING and repeated FLYING. ALTITUDE_DROPPING is not listed
        // here, so a descent reported in IN_MANUAL_FLYING falls back to UNKNOWN rather than
        // LANDING.
        transitions
                .configure(FlyingState.IN_MANUAL_FLYING)
                    .ignore(FlyingTrigger.MISSION_ITEM_EXECUTED)
                    .ignore(FlyingTrigger.MISSION_PAUSED)
                    .ignore(FlyingTrigger.FLYING)
                    .ignore(FlyingTrigger.HOVERING)
                    .ignore(FlyingTrigger.USER_ABORT)
                    .permit(FlyingTrigger.LANDING, FlyingState.LANDING)
                    .permit(FlyingTrigger.UNKNOWN, FlyingState.UNKNOWN)
                    .permit(FlyingTrigger.MISSION_STARTED, FlyingState.GOING_TO_MISSION)
                    .permit(FlyingTrigger.NAVIGATING_HOME, FlyingState.GOING_TO_LAND)
                    .permit(FlyingTrigger.LANDED, FlyingState.LANDED);

        // UNKNOWN is the start state, so the first triggers are handled by the UNKNOWN block
        // above.
        return new StateMachine<FlyingState, FlyingTrigger>(FlyingState.UNKNOWN, transitions);
    }

}
