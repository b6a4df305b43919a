package com.synetec.pluginyuneec;

import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.HOLD;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.RETURN_TO_LAUNCH;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.TAKEOFF;
import static org.junit.Assert.assertEquals;

import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.ui.SingleStateCardView;
import com.yuneec.sdk.Mission;
import com.yuneec.sdk.Telemetry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlyingStateTest {

    private PluginHost host;

    @Test
    public void flyingStateFollowsTheFlight() {
        host = new PluginHost();
        host.connectDrone();

        expect(FlyingStateType.LANDED, () -> fly(HOLD, false));
        expect(FlyingStateType.TAKING_OFF, () -> fly(TAKEOFF, false));
        // In the air during a manual take-off is a trigger TAKING_OFF does not take: it resyncs.
        expect(FlyingStateType.UNKNOWN, () -> fly(TAKEOFF, true));
        // Progress is reported once per change.
        host.messages.clear();
        Mission.progressListener.onProgressCallback(2, 5);
        host.await(FlyingStateMessage.class, m -> m.getFlyingStateType() == FlyingStateType.IN_WAYPOINT_MISSION);
        expect(FlyingStateType.LOITERING, () -> fly(HOLD, true));
        expect(FlyingStateType.GOING_TO_LAND, () -> fly(RETURN_TO_LAUNCH, true));
        long start = System.currentTimeMillis();
        expect(FlyingStateType.LANDING, () -> descendTo(50f - (System.currentTimeMillis() - start) / 500f));
        expect(FlyingStateType.LANDED, () -> fly(RETURN_TO_LAUNCH, false));
        expect(FlyingStateType.TAKING_OFF, () -> fly(TAKEOFF, false));
        host.close();
    }

    @Test
    public void inMissionCardFollowsTheFlyingState() {
        PluginYuneecActivity activity = Start.launch();
        Start.connectDrone(activity, "H520");
        SingleStateCardView inMission = activity.findViewById(R.id.in_mission_single_state_view);
        Mission.progressListener.onProgressCallback(2, 5);
        for (int i = 0; i < 100 && !"Yes".equals(inMission.getValue()); i++)
            Start.runFor(100);
        assertEquals("Yes", inMission.getValue());
        for (int i = 0; i < 100 && !"No".equals(inMission.getValue()); i++) {
            fly(HOLD, true);
            Start.runFor(100);
        }
        assertEquals("No", inMission.getValue());
    }

    /** Waits for the flying state while the drone reports its state, again and again as a drone does. */
    private void expect(FlyingStateType state, Runnable drone) {
        host.messages.clear();
        host.await(FlyingStateMessage.class, m -> m.getFlyingStateType() == state, drone);
    }

    private static void fly(Telemetry.FlightMode.FlightModeID mode, boolean inAir) {
        Telemetry.FlightMode flightMode = new Telemetry.FlightMode();
        flightMode.flightModeID = mode;
        flightMode.flightModeStr = mode.name();
        Telemetry.inAirListener.onIsInAirCallback(inAir);
        Telemetry.flightModeListener.onFlightModeCallback(flightMode);
    }

    private static void descendTo(float altitude) {
        Telemetry.Position position = new Telemetry.Position();
        position.latitudeDeg = 46.5;
        position.longitudeDeg = 6.5;
        position.relativeAltitudeM = altitude;
        position.absoluteAltitudeM = 400f + altitude;
        Telemetry.positionListener.onPositionCallback(position);
    }
}
