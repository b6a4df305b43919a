/*
 * Wraps the St16Gateway remote-control callbacks in RxJava types. The constructor builds button
 * and switch callbacks once, as two shared hot Flowables. The first subscriber registers the
 * gateway listener, and later subscribers share it through publish().refCount(). A subscriber
 * arriving after all others have gone runs create again and registers a new listener. Pairing and
 * version queries become Singles that repeat the gateway call on each subscription.
 */
package com.synetec.pluginyuneec.control;

import com.synetec.pluginyuneec.sdkadapter.St16Gateway;
import com.yuneec.sdk.YuneecSt16;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;

/** Class that handles communication with the remote control.
 */
public class RemoteInputController {

    private final St16Gateway api;

    /**
     * With BUFFER, events that arrive faster than downstream requests are queued in an unbounded
     * buffer rather than dropped.
     */
    private Flowable<ButtonEvent> buttonEvents;
    private Flowable<SwitchEvent> switchEvents;

    public RemoteInputController(St16Gateway api) {
        this.api = api;
        initButtonStream();
        initSwitchStream();
    }

    private void initButtonStream() {
        buttonEvents = Flowable.<ButtonEvent>create(emitter ->
                api.setButtonStateListener((buttonId, buttonState) -> {
                    // While emitter.isCancelled() holds, the next event clears the gateway listener and is
                    // dropped. The listener stays registered until such an event arrives.
                    if (emitter.isCancelled()) {
                        api.setButtonStateListener(null);
                    } else {
                        emitter.onNext(new ButtonEvent(buttonId, buttonState));
                    }
                }), BackpressureStrategy.BUFFER)
            .publish()
            .refCount();
    }

    private void initSwitchStream() {
        switchEvents = Flowable.<SwitchEvent>create(emitter ->
                api.setSwitchStateListener((switchId, switchState) -> {
                    // Switch events follow the same cleanup as button events. The listener is
                    // cleared only by the first switch event after cancellation.
                    if (emitter.isCancelled()) {
                        api.setSwitchStateListener(null);
                    } else {
                        emitter.onNext(new SwitchEvent(switchId, switchState));
                    }
                }), BackpressureStrategy.BUFFER)
            .publish()
            .refCount();
    }


    /**
     * SdkResultForwarder completes the Single with the Result whatever its ResultID, so callers
     * must read resultID to tell a failure from success.
     */
    public Single<YuneecSt16.Result> checkPaired() {
        return Single.create(emitter -> api.checkPaired(SdkResultForwarder.create(emitter)));
    }

    /**
     * The same success-for-every-result rule as checkPaired applies, here through
     * ActionResultForwarder.
     */
    public Single<YuneecSt16.Result> pair() {
        return Single.create(emitter -> api.pair(ActionResultForwarder.create(emitter)));
    }

    /**
     * Unlike checkPaired and pair, a non-SUCCESS ResultID becomes a RuntimeException. Nothing is
     * emitted once emitter.isDisposed() holds.
     */
    public Single<YuneecSt16.M4Version> getM4Version() {
        return Single.create((emitter) -> {
            api.getM4Version(((result, m4Version) -> {
                if (!emitter.isDisposed()) {
                    if (YuneecSt16.Result.ResultID.SUCCESS == result.resultID) {
                        emitter.onSuccess(m4Version);
                    } else {
                        emitter.onError(new RuntimeException("Failed to retrieve M4Version"));
                    }
                }
            }));
        });
    }

    /**
     * Holds one button callback's id and state. Its constructor is private, so only this
     * controller creates instances.
     */
    public static class ButtonEvent {
        private YuneecSt16.ButtonId buttonId;
        private YuneecSt16.ButtonState buttonState;

        private ButtonEvent(YuneecSt16.ButtonId buttonId, YuneecSt16.ButtonState buttonState) {
            this.buttonId = buttonId;
            this.buttonState = buttonState;
        }
    }

    public static class SwitchEvent {
        private YuneecSt16.SwitchId switchId;
        private YuneecSt16.SwitchState switchState;

        private SwitchEvent(YuneecSt16.SwitchId switchId, YuneecSt16.SwitchState switchState) {
            this.switchId = switchId;
            this.switchState = switchState;
        }
    }
}
