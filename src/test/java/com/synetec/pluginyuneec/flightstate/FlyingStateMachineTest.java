/*
 * Steps a FlyingStateMachine through one trigger at a time and checks the state each trigger
 * returns. The run covers a mission starting and pausing on the ground, takeoff, the way to the
 * mission and a pause while on the way. It also covers returning home, the waypoints, and landing.
 * It checks that a trigger not allowed in the current state drops the machine to UNKNOWN, from
 * which a fitting trigger sets it right again.
 */
package com.synetec.pluginyuneec.flightstate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FlyingStateMachineTest {

    @Test
    public void missionStartAndPauseMoveTheMachineAndIllegalTriggersResyncThroughUnknown() {
        FlyingStateMachine machine = new FlyingStateMachine();
        // A fresh machine starts UNKNOWN and stays there on IN_AIR. LANDED then gives it a known
        // state.
        assertEquals(FlyingState.UNKNOWN, machine.trigger(FlyingTrigger.IN_AIR));
        assertEquals(FlyingState.LANDED, machine.trigger(FlyingTrigger.LANDED));
        // A pause while landed changes nothing, while a pause during an automatic takeoff goes
        // back to LANDED.
        assertEquals(FlyingState.LANDED, machine.trigger(FlyingTrigger.MISSION_PAUSED));
        assertEquals(FlyingState.AUTO_TAKING_OFF, machine.trigger(FlyingTrigger.MISSION_STARTED));
        assertEquals(FlyingState.LANDED, machine.trigger(FlyingTrigger.MISSION_PAUSED));
        assertEquals(FlyingState.AUTO_TAKING_OFF, machine.trigger(FlyingTrigger.MISSION_STARTED));
        assertEquals(FlyingState.TAKING_OFF, machine.trigger(FlyingTrigger.IN_AIR));
        assertEquals(FlyingState.GOING_TO_MISSION, machine.trigger(FlyingTrigger.REACHED_ALTITUDE));
        // A pause on the way to the mission moves to LOITERING, and MISSION_STARTED resumes from
        // there.
        assertEquals(FlyingState.LOITERING, machine.trigger(FlyingTrigger.MISSION_PAUSED));
        assertEquals(FlyingState.GOING_TO_MISSION, machine.trigger(FlyingTrigger.MISSION_STARTED));
        assertEquals(FlyingState.GOING_TO_LAND, machine.trigger(FlyingTrigger.NAVIGATING_HOME));
        assertEquals(FlyingState.GOING_TO_MISSION, machine.trigger(FlyingTrigger.MISSION_STARTED));
        assertEquals(FlyingState.IN_WAYPOINT_MISSION, machine.trigger(FlyingTrigger.REACHED_FIRST_WAYPOINT));
        // NONE leaves the state as it is.
        assertEquals(FlyingState.IN_WAYPOINT_MISSION, machine.trigger(FlyingTrigger.NONE));
        // TAKEOFF during a waypoint mission is not allowed, so the state becomes UNKNOWN. The next
        // MISSION_ITEM_EXECUTED brings it straight back to IN_WAYPOINT_MISSION.
        assertEquals(FlyingState.UNKNOWN, machine.trigger(FlyingTrigger.TAKEOFF));
        assertEquals(FlyingState.IN_WAYPOINT_MISSION, machine.trigger(FlyingTrigger.MISSION_ITEM_EXECUTED));
        assertEquals(FlyingState.GOING_TO_LAND, machine.trigger(FlyingTrigger.REACHED_LAST_WAYPOINT));
        assertEquals(FlyingState.LANDED, machine.trigger(FlyingTrigger.LANDED));
    }
}
