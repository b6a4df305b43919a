/*
 * Adapts an RxJava SingleEmitter to the St16 result callback. Every callback completes the Single
 * with its Result, whatever the ResultID, so failures reach subscribers as success values.
 */
package com.synetec.pluginyuneec.control;

import com.yuneec.sdk.YuneecSt16;

import io.reactivex.SingleEmitter;

final class ActionResultForwarder implements YuneecSt16.ResultListener {

    private final SingleEmitter emitter;

    private ActionResultForwarder(SingleEmitter emitter) {
        this.emitter = emitter;
    }

    static YuneecSt16.ResultListener create(SingleEmitter emitter) {
        return new ActionResultForwarder(emitter);
    }

    @Override
    public void onResultCallback(YuneecSt16.Result result) {
        emitter.onSuccess(result);
    }
}
