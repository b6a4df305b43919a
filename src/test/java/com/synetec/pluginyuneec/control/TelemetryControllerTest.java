/*
 * Checks how TelemetryController turns SDK flight mode and in-air reports into FlyingTrigger
 * values. The controller is built on the default telemetry and connection gateways and a
 * TestScheduler. Reports go straight into the SDK's static listeners, and each helper then
 * advances the clock by 500 ms. The first test expects a set order of triggers from a whole
 * flight. The second calls start again and expects each later report to be seen only once.
 */
package com.synetec.pluginyuneec.control;

import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.HOLD;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.LAND;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.OFFBOARD;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.RETURN_TO_LAUNCH;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.TAKEOFF;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.UNKNOWN;

import com.synetec.pluginyuneec.flightstate.FlyingTrigger;
import com.synetec.pluginyuneec.sdkadapter.DefaultConnectionGateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultTelemetryGateway;
import com.yuneec.sdk.Telemetry;

import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TelemetryControllerTest {

    /**
     * One clock is shared by the controller under test and both helpers, so each report is
     * followed by 500 ms of controller time.
     */
    private final TestScheduler clock = new TestScheduler();

    @Test
    public void flightModeAndInAirBecomeTriggersEachTimeTheyChange() {
        TelemetryController telemetry = new TelemetryController(new DefaultTelemetryGateway(), new DefaultConnectionGateway(), clock);
        TestSubscriber<FlyingTrigger> triggers = telemetry.flightStates().test();
        inAir(false);
        mode(HOLD);
        mode(TAKEOFF);
        inAir(true);
        mode(TAKEOFF);
        mode(HOLD);
        mode(OFFBOARD);
        mode(UNKNOWN);
        mode(RETURN_TO_LAUNCH);
        mode(LAND);
        inAir(false);
        mode(TAKEOFF);
        // Twelve reports go in and nine triggers come out. There are as many TAKEOFF triggers as
        // TAKEOFF mode reports, even when the same mode is reported twice in a row.
        triggers.assertValues(FlyingTrigger.LANDED, FlyingTrigger.TAKEOFF, FlyingTrigger.TAKEOFF,
                FlyingTrigger.HOVERING, FlyingTrigger.FLYING, FlyingTrigger.NAVIGATING_HOME,
                FlyingTrigger.LANDING, FlyingTrigger.LANDED, FlyingTrigger.TAKEOFF);
    }

    @Test
    public void startedAgainOnlyTheNewFlightModeListenerReports() {
        TelemetryController telemetry = new TelemetryController(new DefaultTelemetryGateway(), new DefaultConnectionGateway(), clock);
        TestSubscriber<FlyingTrigger> triggers = telemetry.flightStates().test();
        inAir(true);
        mode(HOLD);
        // Calling start a second time replaces the flight mode listener. Exactly three triggers
        // then follow, with no duplicate for each report.
        telemetry.start();
        mode(LAND);
        inAir(false);
        triggers.assertValues(FlyingTrigger.HOVERING, FlyingTrigger.LANDING, FlyingTrigger.LANDED);
    }

    private void inAir(boolean inAir) {
        Telemetry.inAirListener.onIsInAirCallback(inAir);
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
    }

    /**
     * The mode string is filled from the enum name, so each report holds a matching id and text.
     */
    private void mode(Telemetry.FlightMode.FlightModeID id) {
        Telemetry.FlightMode mode = new Telemetry.FlightMode();
        mode.flightModeID = id;
        mode.flightModeStr = id.name();
        Telemetry.flightModeListener.onFlightModeCallback(mode);
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
    }
}
