package com.synetec.pluginyuneec.control;

import com.c.a.c;
import com.yuneec.sdk.Telemetry;

/**
 * Passes each RC status to the subject unchanged. The subject is raw-typed, so its element type is
 * not checked at compile time.
 */
final class RcStatusForwarder implements Telemetry.RCStatusListener {
    private final c subject;

    private RcStatusForwarder(c subject) {
        this.subject = subject;
    }

    static Telemetry.RCStatusListener create(c subject) {
        return new RcStatusForwarder(subject);
    }

    @Override
    public void onRCStatusCallback(Telemetry.RCStatus rcStatus) {
        subject.a(rcStatus);
    }
}
