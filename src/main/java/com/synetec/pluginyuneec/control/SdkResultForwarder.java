package com.synetec.pluginyuneec.control;

import com.yuneec.sdk.YuneecSt16;

import io.reactivex.v;

/**
 * Forwards each Result from the SDK to the emitter as is, without checking its ResultID.
 */
final class SdkResultForwarder implements YuneecSt16.ResultListener {

    private final v emitter;

    private SdkResultForwarder(v emitter) {
        this.emitter = emitter;
    }

    static YuneecSt16.ResultListener create(v emitter) {
        return new SdkResultForwarder(emitter);
    }

    @Override
    public void onResultCallback(YuneecSt16.Result result) {
        emitter.a(result);
    }
}
