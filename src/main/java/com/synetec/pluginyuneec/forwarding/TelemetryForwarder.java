/*
 * Forwards the telemetry streams to a DroneStateTracker only while the drone is connected. The
 * constructor subscribes to connection states: CONNECTED starts forwarding and any other state
 * stops it. startForwarding adds one subscription per stream, each feeding a small consumer
 * wrapper, plus a storage poll, all into a shared CompositeDisposable that stopForwarding clears.
 * The synchronized forwarding flag turns duplicate starts and stops into logged no-ops.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.Satellites;
import com.synetec.libplugins.plugin.DroneStateTracker;
import com.synetec.pluginyuneec.control.CameraController;
import com.synetec.pluginyuneec.control.ConnectionStateSource;
import com.synetec.pluginyuneec.control.TelemetryController;

import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the telemetry streams and forwards them to the drone sink while the connection is established.
 */
public class TelemetryForwarder {
    private static final Logger log = LoggerFactory.getLogger(TelemetryForwarder.class);

    private final DroneStateTracker sink;
    private final TelemetryController telemetryProvider;
    private final CameraController cameraController;
    private boolean forwarding = false;
    private io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();

    public TelemetryForwarder(DroneStateTracker sink, ConnectionStateSource connectionController, TelemetryController telemetryProvider, CameraController cameraController) {
        this.sink = sink;
        this.telemetryProvider = telemetryProvider;
        this.cameraController = cameraController;

        // This subscription is not stored, so connection states keep driving this object for as
        // long as the source emits.
        connectionController.connectionStates().subscribe(
                state -> {
                    if (state.getState() == ConnectionState.State.CONNECTED) {
                        startForwarding();
                    } else {
                        // Reached on every non-connected state, including repeats, which
                        // stopForwarding then only logs.
                        stopForwarding();
                    }
                },
                TelemetryForwarder.this::onError
        );
    }

    private synchronized void startForwarding() {
        if (forwarding) {
            log.warn("Already forwarding! Ignoring call...");
            return;
        }

        this.subscriptions.add(telemetryProvider.attitudes().subscribe(
                AttitudeConsumer.create(sink), this::onError
        ));

        this.subscriptions.add(telemetryProvider.cameraAttitudes().subscribe(
                SecondaryAttitudeConsumer.create(sink), this::onError
        ));

        this.subscriptions.add(telemetryProvider.batteries().subscribe(
                BatteryConsumer.create(sink), this::onError
        ));

        this.subscriptions.add(telemetryProvider.homePositions().subscribe(
                HomePositionConsumer.create(sink), this::onError
        ));

        // Only the satellite count from each GPS info is kept, wrapped in a Satellites value.
        this.subscriptions.add(telemetryProvider.gpsInfos()
                .map(gpsInfo -> new Satellites(gpsInfo.numSatellites))
                .subscribe(SatellitesConsumer.create(sink), this::onError));

        this.subscriptions.add(telemetryProvider.positions().subscribe(
                PositionConsumer.create(sink), this::onError
        ));

        this.subscriptions.add(telemetryProvider.velocities().subscribe(
                VelocityConsumer.create(sink), this::onError
        ));

        // drone storage is queried on a 4 second tick
        this.subscriptions.add(Flowable.interval(4L, TimeUnit.SECONDS)
                .flatMap(tick -> this.cameraController.getDroneStorage().toFlowable().onErrorResumeNext(Flowable.empty()))
                .subscribe(
                        StorageConsumer.create(sink), this::onError
                ));

        // Set last, after all subscriptions are added. A failed storage query in the poll yields
        // no item instead of ending the interval, so polling continues after errors, and the first
        // query runs four seconds after start.
        this.forwarding = true;
    }

    public synchronized void stopForwarding() {
        if (!forwarding) {
            log.warn("Not forwarding! Ignoring call...");
            return;
        }

        // clear is used rather than dispose, because a disposed CompositeDisposable would
        // immediately dispose the subscriptions added by the next startForwarding.
        this.subscriptions.clear();
        this.forwarding = false;
    }

    private void onError(Throwable e) {
        log.error("Error in Rx sub", e);
    }

}
