/*
 * Telemetry health listener that forwards each reported health record unchanged to the relay given
 * at creation. TelemetryController samples that relay for healths().
 */
package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Telemetry;

final class HealthForwarder implements Telemetry.HealthListener {
    private final Relay subject;

    private HealthForwarder(Relay subject) {
        this.subject = subject;
    }

    static Telemetry.HealthListener create(Relay subject) {
        return new HealthForwarder(subject);
    }

    @Override
    public void onHealthCallback(Telemetry.Health health) {
        subject.accept(health);
    }
}
