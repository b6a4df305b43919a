package com.synetec.pluginyuneec.control;

import com.c.a.c;
import com.yuneec.sdk.Telemetry;

/**
 * Passes each GPS info to the subject unchanged; create exposes only the SDK listener type.
 */
final class GpsInfoForwarder implements Telemetry.GPSInfoListener {
    private final c subject;

    private GpsInfoForwarder(c subject) {
        this.subject = subject;
    }

    static Telemetry.GPSInfoListener create(c subject) {
        return new GpsInfoForwarder(subject);
    }

    @Override
    public void onGPSInfoCallback(Telemetry.GPSInfo gpsInfo) {
        subject.a(gpsInfo);
    }
}
