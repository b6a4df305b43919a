/*
 * Telemetry flight-mode listener that pushes each reported mode into a Flowable emitter.
 * TelemetryController creates it inside Flowable.create, so each emitter belongs to one
 * subscription.
 */
package com.synetec.pluginyuneec.control;

import com.yuneec.sdk.Telemetry;

import io.reactivex.FlowableEmitter;

final class FlightModeForwarder implements Telemetry.FlightModeListener {
    private final FlowableEmitter emitter;

    private FlightModeForwarder(FlowableEmitter emitter) {
        this.emitter = emitter;
    }

    static Telemetry.FlightModeListener create(FlowableEmitter emitter) {
        return new FlightModeForwarder(emitter);
    }

    @Override
    public void onFlightModeCallback(Telemetry.FlightMode flightMode) {
        emitter.onNext(flightMode);
    }
}
