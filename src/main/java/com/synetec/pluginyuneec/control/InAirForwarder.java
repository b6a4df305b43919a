/*
 * Telemetry listener that forwards each in-air flag as a Boolean to a relay. TelemetryController
 * samples it and combines it with flight modes.
 */
package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Telemetry;

final class InAirForwarder implements Telemetry.InAirListener {
    private final Relay subject;

    private InAirForwarder(Relay subject) {
        this.subject = subject;
    }

    static Telemetry.InAirListener create(Relay subject) {
        return new InAirForwarder(subject);
    }

    @Override
    public void onIsInAirCallback(boolean isInAir) {
        subject.accept(isInAir);
    }
}
