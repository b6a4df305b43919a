/*
 * Telemetry listener that forwards each all-ok health flag, boxed as a Boolean, to a relay.
 * TelemetryController replays the latest of these values to new subscribers.
 */
package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Telemetry;

final class HealthAllOkForwarder implements Telemetry.HealthAllOkListener {
    private final Relay subject;

    private HealthAllOkForwarder(Relay subject) {
        this.subject = subject;
    }

    static Telemetry.HealthAllOkListener create(Relay subject) {
        return new HealthAllOkForwarder(subject);
    }

    @Override
    public void onIsHealthAllOKCallback(boolean isHealthAllOk) {
        subject.accept(isHealthAllOk);
    }
}
