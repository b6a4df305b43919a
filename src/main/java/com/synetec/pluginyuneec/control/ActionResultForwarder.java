package com.synetec.pluginyuneec.control;

import com.yuneec.sdk.YuneecSt16;

import io.reactivex.v;

/**
 * Passes every Result to the emitter unchanged; failure ResultIDs are not turned into errors here.
 */
final class ActionResultForwarder implements YuneecSt16.ResultListener {

    private final v emitter;

    private ActionResultForwarder(v emitter) {
        this.emitter = emitter;
    }

    static YuneecSt16.ResultListener create(v emitter) {
        return new ActionResultForwarder(emitter);
    }

    @Override
    public void onResultCallback(YuneecSt16.Result result) {
        emitter.a(result);
    }
}
