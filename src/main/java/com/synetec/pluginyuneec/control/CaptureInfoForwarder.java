package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.yuneec.sdk.Camera;

/**
 * Forwards every CaptureInfo from the camera callback to the emitter, one per callback, without
 * inspecting it.
 */
final class CaptureInfoForwarder implements Camera.CaptureInfoListener {

    private final Relay emitter;

    private CaptureInfoForwarder(Relay emitter) {
        this.emitter = emitter;
    }

    static Camera.CaptureInfoListener create(Relay emitter) {
        return new CaptureInfoForwarder(emitter);
    }

    @Override
    public void callback(Camera.CaptureInfo captureInfo) {
        emitter.accept(captureInfo);
    }
}
