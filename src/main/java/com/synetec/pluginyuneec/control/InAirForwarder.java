package com.synetec.pluginyuneec.control;

import com.c.a.c;
import com.yuneec.sdk.Telemetry;

/**
 * Passes each in-air flag to the subject unchanged; TelemetryController builds inAirStates and
 * flight states from it.
 */
final class InAirForwarder implements Telemetry.InAirListener {
    private final c subject;

    private InAirForwarder(c subject) {
        this.subject = subject;
    }

    static Telemetry.InAirListener create(c subject) {
        return new InAirForwarder(subject);
    }

    @Override
    public void onIsInAirCallback(boolean isInAir) {
        subject.a(isInAir);
    }
}
