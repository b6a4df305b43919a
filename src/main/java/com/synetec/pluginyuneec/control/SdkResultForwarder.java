/*
 * Passes each St16 onResultCallback Result to emitter.onSuccess unchanged; checkPaired uses it. A
 * failed ResultID therefore still arrives as a success value.
 */
package com.synetec.pluginyuneec.control;

import com.yuneec.sdk.YuneecSt16;

import io.reactivex.SingleEmitter;

final class SdkResultForwarder implements YuneecSt16.ResultListener {

    private final SingleEmitter emitter;

    private SdkResultForwarder(SingleEmitter emitter) {
        this.emitter = emitter;
    }

    static YuneecSt16.ResultListener create(SingleEmitter emitter) {
        return new SdkResultForwarder(emitter);
    }

    @Override
    public void onResultCallback(YuneecSt16.Result result) {
        emitter.onSuccess(result);
    }
}
