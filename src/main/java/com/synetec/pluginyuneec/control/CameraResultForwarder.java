package com.synetec.pluginyuneec.control;

import com.c.a.c;
import com.yuneec.sdk.Camera;

/**
 * Forwards each Camera.Result to the emitter as is, failures included; nothing is filtered.
 */
final class CameraResultForwarder implements Camera.ResultListener {

    private final c emitter;

    private CameraResultForwarder(c emitter) {
        this.emitter = emitter;
    }

    static Camera.ResultListener create(c emitter) {
        return new CameraResultForwarder(emitter);
    }

    @Override
    public void resultCallback(Camera.Result result) {
        emitter.a(result);
    }
}
