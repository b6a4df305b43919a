package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Camera;

/**
 * Forwards each Camera.Result to the emitter as is, failures included; nothing is filtered.
 */
final class CameraResultForwarder implements Camera.ResultListener {

    private final Relay emitter;

    private CameraResultForwarder(Relay emitter) {
        this.emitter = emitter;
    }

    static Camera.ResultListener create(Relay emitter) {
        return new CameraResultForwarder(emitter);
    }

    @Override
    public void resultCallback(Camera.Result result) {
        emitter.accept(result);
    }
}
