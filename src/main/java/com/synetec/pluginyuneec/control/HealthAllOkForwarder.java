package com.synetec.pluginyuneec.control;

import com.c.a.c;
import com.yuneec.sdk.Telemetry;

/**
 * Passes each all-ok flag to the subject unchanged; instances come only from create.
 */
final class HealthAllOkForwarder implements Telemetry.HealthAllOkListener {
    private final c subject;

    private HealthAllOkForwarder(c subject) {
        this.subject = subject;
    }

    static Telemetry.HealthAllOkListener create(c subject) {
        return new HealthAllOkForwarder(subject);
    }

    @Override
    public void onIsHealthAllOKCallback(boolean isHealthAllOk) {
        subject.a(isHealthAllOk);
    }
}
