package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Camera;

/**
 * Forwards each Camera.Result to the subject as is, failures included; nothing is filtered.
 */
final class CameraResultForwarder implements Camera.ResultListener {

    private final Relay subject;

    private CameraResultForwarder(Relay subject) {
        this.subject = subject;
    }

    static Camera.ResultListener create(Relay subject) {
        return new CameraResultForwarder(subject);
    }

    @Override
    public void resultCallback(Camera.Result result) {
        subject.accept(result);
    }
}
