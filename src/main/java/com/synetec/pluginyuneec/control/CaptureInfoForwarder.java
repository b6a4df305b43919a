package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Camera;

/**
 * Forwards every CaptureInfo from the camera callback to the subject, one per callback, without
 * inspecting it.
 */
final class CaptureInfoForwarder implements Camera.CaptureInfoListener {

    private final Relay subject;

    private CaptureInfoForwarder(Relay subject) {
        this.subject = subject;
    }

    static Camera.CaptureInfoListener create(Relay subject) {
        return new CaptureInfoForwarder(subject);
    }

    @Override
    public void callback(Camera.CaptureInfo captureInfo) {
        subject.accept(captureInfo);
    }
}
