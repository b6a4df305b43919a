package com.synetec.pluginyuneec.control;

import com.c.a.c;
import com.yuneec.sdk.Telemetry;

/**
 * Passes each health report to the subject unchanged; instances come only from create.
 */
final class HealthForwarder implements Telemetry.HealthListener {
    private final c subject;

    private HealthForwarder(c subject) {
        this.subject = subject;
    }

    static Telemetry.HealthListener create(c subject) {
        return new HealthForwarder(subject);
    }

    @Override
    public void onHealthCallback(Telemetry.Health health) {
        subject.a(health);
    }
}
