/*
 * Telemetry RC status listener that forwards each reported status unchanged to the relay given at
 * creation. TelemetryController replays the latest status from that relay.
 */
package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Telemetry;

final class RcStatusForwarder implements Telemetry.RCStatusListener {
    private final Relay subject;

    private RcStatusForwarder(Relay subject) {
        this.subject = subject;
    }

    static Telemetry.RCStatusListener create(Relay subject) {
        return new RcStatusForwarder(subject);
    }

    @Override
    public void onRCStatusCallback(Telemetry.RCStatus rcStatus) {
        subject.accept(rcStatus);
    }
}
