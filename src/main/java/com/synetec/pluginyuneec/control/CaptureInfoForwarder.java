package com.synetec.pluginyuneec.control;

import com.c.a.c;
import com.yuneec.sdk.Camera;

/**
 * Forwards every CaptureInfo from the camera callback to the emitter, one per callback, without
 * inspecting it.
 */
final class CaptureInfoForwarder implements Camera.CaptureInfoListener {

    private final c emitter;

    private CaptureInfoForwarder(c emitter) {
        this.emitter = emitter;
    }

    static Camera.CaptureInfoListener create(c emitter) {
        return new CaptureInfoForwarder(emitter);
    }

    @Override
    public void callback(Camera.CaptureInfo captureInfo) {
        emitter.a(captureInfo);
    }
}
