/*
 * Turns a stream of FlyingTrigger into the FlyingState reached after each one, by mapping every
 * trigger through FlyingStateMachine.trigger. Each apply creates a new TriggerMapper around the
 * same machine, so every stream composed with this transformer advances one shared state.
 */
package com.synetec.pluginyuneec.flightstate;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class FlyingStateTransformer implements FlowableTransformer<FlyingTrigger, FlyingState> {

    private FlyingStateMachine flyingStateMachine;


    public FlyingStateTransformer(FlyingStateMachine flyingStateMachine) {
        this.flyingStateMachine = flyingStateMachine;
    }

    @Override
    public Publisher<FlyingState> apply(Flowable<FlyingTrigger> upstream) {
        Function<FlyingTrigger,FlyingState> triggerMapper = TriggerMapper.create(flyingStateMachine);
        return upstream.map(triggerMapper);
    }

}
