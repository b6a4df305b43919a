package com.synetec.pluginyuneec.control;

import com.yuneec.sdk.Telemetry;

import io.reactivex.FlowableEmitter;

/**
 * Feeds flight modes to the emitter of the chain built in TelemetryController.registerFlightState,
 * not to a subject.
 */
final class FlightModeForwarder implements Telemetry.FlightModeListener {
    private final FlowableEmitter subject;

    private FlightModeForwarder(FlowableEmitter subject) {
        this.subject = subject;
    }

    static Telemetry.FlightModeListener create(FlowableEmitter subject) {
        return new FlightModeForwarder(subject);
    }

    @Override
    public void onFlightModeCallback(Telemetry.FlightMode flightMode) {
        subject.onNext(flightMode);
    }
}
