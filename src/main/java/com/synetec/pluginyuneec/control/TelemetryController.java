/*
 * Turns telemetry gateway callbacks into RxJava streams. Each register method gives the gateway a
 * listener that converts the callback data into a domain object, or passes it as is, and pushes it
 * into a serialized replay relay that holds only its latest value. Each public stream method wraps
 * one relay as a buffered Flowable sampled every 250 ms on the scheduler. The flight-state chain
 * combines flight modes with the sampled in-air stream, maps each pair to a FlyingTrigger and
 * feeds its own relay. Listeners are registered in the constructor and again on every call to
 * start or registerListeners.
 */
package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.jakewharton.rxrelay2.ReplayRelay;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Velocity;
import com.synetec.pluginyuneec.flightstate.FlyingTrigger;
import com.synetec.pluginyuneec.mission.MissionProgress;
import com.synetec.pluginyuneec.sdkadapter.ConnectionGateway;
import com.synetec.pluginyuneec.sdkadapter.TelemetryGateway;
import com.yuneec.sdk.Telemetry;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryController {
    private static final Logger logger = LoggerFactory.getLogger(TelemetryController.class);
    private final TelemetryGateway telemetry;
    private final Scheduler scheduler;
    private final ConnectionGateway vehicle;
    /**
     * createWithSize(1) makes a new subscriber first receive the last value seen, if there is one,
     * and then live values.
     */
    private final Relay<Position> positionSubject = ReplayRelay.<Position>createWithSize(1).toSerialized();
    private final Relay<Attitude> attitudeSubject = ReplayRelay.<Attitude>createWithSize(1).toSerialized();
    private final Relay<Attitude> cameraAttitudeSubject = ReplayRelay.<Attitude>createWithSize(1).toSerialized();
    private final Relay<Battery> batterySubject = ReplayRelay.<Battery>createWithSize(1).toSerialized();
    private final Relay<Velocity> velocitySubject = ReplayRelay.<Velocity>createWithSize(1).toSerialized();
    private final Relay<Position> homePositionSubject = ReplayRelay.<Position>createWithSize(1).toSerialized();
    private final Relay<Telemetry.GPSInfo> gpsInfoSubject = ReplayRelay.<Telemetry.GPSInfo>createWithSize(1).toSerialized();
    private final Relay<Telemetry.Health> healthSubject = ReplayRelay.<Telemetry.Health>createWithSize(1).toSerialized();
    private final Relay<Boolean> healthAllOkSubject = ReplayRelay.<Boolean>createWithSize(1).toSerialized();
    private final Relay<MissionProgress> missionSubject = ReplayRelay.<MissionProgress>createWithSize(1).toSerialized();
    private final Relay<Boolean> inAirSubject = ReplayRelay.<Boolean>createWithSize(1).toSerialized();
    private final Relay<FlyingTrigger> flightStateSubject = ReplayRelay.<FlyingTrigger>createWithSize(1).toSerialized();
    private final Relay<Telemetry.RCStatus> rcStatusSubject = ReplayRelay.<Telemetry.RCStatus>createWithSize(1).toSerialized();
    /**
     * Holds the subscription of the current flight-state chain, so the next registration can
     * dispose it.
     */
    private Disposable flightStateChain;

    public TelemetryController(TelemetryGateway telemetry, ConnectionGateway vehicle) {
        // Sampling timers run on the io scheduler unless the other constructor is given a
        // scheduler.
        this(telemetry, vehicle, io.reactivex.schedulers.Schedulers.io());
    }

    public TelemetryController(TelemetryGateway telemetry, ConnectionGateway vehicle, Scheduler scheduler) {
        this.telemetry = telemetry;
        this.vehicle = vehicle;
        this.scheduler = scheduler;
        // Registration happens here, so the relays start filling before any stream method is
        // called.
        registerListeners();
    }

    /**
     * Both constructors already call registerListeners, so start() registers every listener a
     * second time; the new flight-state chain replaces the old one.
     */
    public void start() {
        registerListeners();
    }

    /**
     * Each call hands new listeners to the gateway; registerFlightState also builds a new chain
     * into flightStateSubject, in place of the one built before.
     */
    public void registerListeners() {
        registerPosition();
        registerAttitude();
        registerCameraAttitude();
        registerBattery();
        registerVelocity();
        registerHomePosition();
        registerGpsInfo();
        registerHealth();
        registerHealthAllOk();
        registerMission();
        registerInAir();
        registerFlightState();
        registerRcStatus();
    }

    public Flowable<Position> positions() {
        final long periodInMillis = 250;
        // sample emits at most one value per 250 ms window, namely the latest one in that window,
        // and emits nothing for a window with no new value. Positions arriving at 0, 100 and 200
        // ms yield only the 200 ms one, at 250 ms. The value a replay relay hands a new subscriber
        // comes out at the end of its first window.
        return positionSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerPosition() {
        // Each SDK position passes through toPosition before it reaches the relay.
        telemetry.setPositionListener(
            (position) -> positionSubject.accept(toPosition(position))
        );
    }

    public Flowable<Attitude> attitudes() {
        final long periodInMillis = 250;
        return attitudeSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerAttitude() {
        // Euler angles are converted by toAttitude, which flags NaN angles as invalid.
        telemetry.setAttitudeEulerAngleListener(
            (attitude) -> attitudeSubject.accept(toAttitude(attitude))
        );
    }

    public Flowable<Attitude> cameraAttitudes() {
        final long periodInMillis = 250;
        return cameraAttitudeSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerCameraAttitude() {
        // Camera attitude uses the same conversion and validity flags as the vehicle attitude.
        telemetry.setCameraAttitudeEulerAngleListener(
            (cameraAttitude) -> cameraAttitudeSubject.accept(toAttitude(cameraAttitude))
        );
    }

    public Flowable<Battery> batteries() {
        final long periodInMillis = 250;
        return batterySubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerBattery() {
        telemetry.setBatteryListener(
            (battery) -> {
                // The value is scaled by 100 and the int cast truncates toward zero, so 0.876
                // becomes 87 and 0.999 becomes 99.
                int percentage = (int) (100 * battery.remainingPercent);
                Battery polledBattery = new Battery(percentage);
                batterySubject.accept(polledBattery);
            }
        );
    }

    public Flowable<Velocity> velocities() {
        final long periodInMillis = 250;
        return velocitySubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerVelocity() {
        telemetry.setGroundSpeedNEDListener(
            (groundSpeed) -> {
                // The down component is negated, so the third value is positive upward: 2 m/s
                // downward becomes -2.
                Velocity velocity = new Velocity(
                        groundSpeed.velocityNorthMS,
                        groundSpeed.velocityEastMS,
                        -groundSpeed.velocityDownMS);
                velocitySubject.accept(velocity);
            }
        );
    }

    public Flowable<Position> homePositions() {
        final long periodInMillis = 250;
        return homePositionSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerHomePosition() {
        telemetry.setHomePositionListener(
            (homeLocation) -> {
                // The home position uses the three-argument form, with no reference altitude as
                // toPosition has.
                Position homePosition = new Position(
                    homeLocation.latitudeDeg,
                    homeLocation.longitudeDeg,
                    homeLocation.relativeAltitudeM
                );

                homePositionSubject.accept(homePosition);
            }
        );
    }

    public Flowable<Telemetry.Health> healths() {
        final long periodInMillis = 250;
        return healthSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerHealth() {
        // The raw SDK health object is stored unchanged, with no conversion.
        telemetry.setHealthListener(
            HealthForwarder.create(healthSubject)
        );
    }

    private void registerHealthAllOk() {
        telemetry.setHealthAllOkListener(
            HealthAllOkForwarder.create(healthAllOkSubject)
        );
    }

    public Flowable<MissionProgress> missions() {
        final long periodInMillis = 250;
        return missionSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerMission() {
        // Each progress callback becomes a MissionProgress built from the current and total values
        // unchanged.
        telemetry.subscribeProgress(
            (current, total) -> {
                MissionProgress progress = new MissionProgress(current, total);
                missionSubject.accept(progress);
            }
        );
    }

    public Flowable<Boolean> inAirStates() {
        final long periodInMillis = 250;
        return inAirSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerInAir() {
        // This relay is read both by inAirStates and, through that method, by the flight-state
        // chain.
        telemetry.setInAirListener(InAirForwarder.create(inAirSubject));
    }

    public Flowable<FlyingTrigger> flightStates() {
        // Values here are already filtered of NONE and deduplicated by the chain, then sampled
        // again at 250 ms.
        final long periodInMillis = 250;
        return flightStateSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerFlightState() {
        // The flight-mode listener is set from inside this chain and feeds its emitter. The key is
        // the mode ID string followed by the flag, so HOLD with true gives "HOLDtrue". The final
        // predicate is false for NONE. The chain built before, whose listener this one replaces,
        // is disposed so that it cannot report its last mode again.
        if (flightStateChain != null) flightStateChain.dispose();
        // combineLatest emits nothing until both a flight mode and a sampled in-air value have
        // arrived, and after that it re-pairs each new value with the latest one from the other
        // side. Because the in-air input is sampled, a flag that flips twice within 250 ms may
        // never be seen by this chain.
        flightStateChain = Flowable
                .combineLatest(
                        Flowable.
                                <Telemetry.FlightMode>create(
                                        emitter -> telemetry.setFlightModeListener(
                                                FlightModeForwarder.create(emitter)
                                        ),
                                        BackpressureStrategy.BUFFER
                                ),
                        inAirStates(),
                        org.apache.commons.lang3.tuple.ImmutablePair::of
                )
                .distinctUntilChanged(modeState ->
                                modeState.getLeft().flightModeID.toString()
                                        + modeState.getRight().toString()
                )
                .map(modeState -> toFlightState(modeState.getLeft(), modeState.getRight()))
                .publish().refCount().hide()
                .filter(state -> state != FlyingTrigger.NONE)
                .subscribe(flightStateSubject);
    }

    private void registerRcStatus() {
        telemetry.setRCStatusListener(
            RcStatusForwarder.create(rcStatusSubject)
        );
    }

    public Flowable<Telemetry.GPSInfo> gpsInfos() {
        final long periodInMillis = 250;
        return gpsInfoSubject.toFlowable(BackpressureStrategy.BUFFER)
                .sample(periodInMillis, TimeUnit.MILLISECONDS, scheduler);
    }

    private void registerGpsInfo() {
        telemetry.setGPSInfoListener(
                GpsInfoForwarder.create(gpsInfoSubject)
        );
    }

    private FlyingTrigger toFlightState(Telemetry.FlightMode flightMode, Boolean isInAir) {
        logger.debug("Telemetry flightmode: {} isInAir: {}", flightMode.flightModeStr, isInAir);

        // Only the in-air flag selects which mapping applies; the mode is interpreted within it.
        if (isInAir) {
            // While airborne: UNKNOWN maps to the generic FLYING, and OFFBOARD and every mode not
            // listed map to NONE. The chain drops NONE, so the previous state remains the latest
            // one in flightStateSubject.
            switch (flightMode.flightModeID) {
                case TAKEOFF:
                    return FlyingTrigger.TAKEOFF;
                case LAND:
                    return FlyingTrigger.LANDING;
                case RETURN_TO_LAUNCH:
                    return FlyingTrigger.NAVIGATING_HOME;
                case HOLD:
                    return FlyingTrigger.HOVERING;
                case OFFBOARD:
                    logger.warn("Unprocessed state encountered: {}", flightMode.flightModeStr);
                    return FlyingTrigger.NONE;
                case UNKNOWN:
                    return FlyingTrigger.FLYING;
                default:
                    return FlyingTrigger.NONE;
            }
        } else {
           // On the ground every mode except TAKEOFF maps to LANDED, so TAKEOFF can be reported
           // before the in-air flag turns true.
           switch (flightMode.flightModeID) {
                case TAKEOFF:
                    return FlyingTrigger.TAKEOFF;
                default:
                    return FlyingTrigger.LANDED;
            }
        }
    }

    /*
     *  Converters
     */

    private Position toPosition(Telemetry.Position source) {
        // The fourth value is absolute minus relative altitude: an absolute altitude of 520 m with
        // a relative altitude of 20 m gives 500.
        return new Position(
                source.latitudeDeg,                     // Latitude
                source.longitudeDeg,                    // Longitude
                source.relativeAltitudeM,               // Altitude
                source.absoluteAltitudeM - source.relativeAltitudeM  // ASL reference
        );
    }

    private Attitude toAttitude(Telemetry.AttitudeEulerAngle source) {
        // A NaN angle is still passed to the builder unchanged; only its validity flag marks it as
        // unusable.
        return new Attitude
                .Builder(source.yawDeg, source.pitchDeg, source.rollDeg)
                .setYawValidity(!Float.isNaN(source.yawDeg))
                .setPitchValidity(!Float.isNaN(source.pitchDeg))
                .setRollValidity(!Float.isNaN(source.rollDeg))
                .create();
    }
}
