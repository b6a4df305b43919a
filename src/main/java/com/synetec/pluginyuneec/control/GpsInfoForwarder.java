/*
 * Telemetry GPS-info listener that passes each reported GPS info unchanged to a relay.
 * TelemetryController keeps the latest value in that relay and replays it.
 */
package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Telemetry;

final class GpsInfoForwarder implements Telemetry.GPSInfoListener {
    private final Relay subject;

    private GpsInfoForwarder(Relay subject) {
        this.subject = subject;
    }

    static Telemetry.GPSInfoListener create(Relay subject) {
        return new GpsInfoForwarder(subject);
    }

    @Override
    public void onGPSInfoCallback(Telemetry.GPSInfo gpsInfo) {
        subject.accept(gpsInfo);
    }
}
