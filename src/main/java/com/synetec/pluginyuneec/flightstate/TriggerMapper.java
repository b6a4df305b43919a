/*
 * RxJava Function that runs one FlyingTrigger through the wrapped FlyingStateMachine and returns
 * the resulting state. Mapping therefore has the side effect of advancing the machine.
 */
package com.synetec.pluginyuneec.flightstate;

import io.reactivex.functions.Function;

final class TriggerMapper  implements Function<FlyingTrigger,FlyingState>{

    private final FlyingStateMachine flyingStateMachine;

    private TriggerMapper(FlyingStateMachine flyingStateMachine) {
        this.flyingStateMachine = flyingStateMachine;
    }

    static  Function<FlyingTrigger,FlyingState> create(FlyingStateMachine flyingStateMachine) {
        return new TriggerMapper(flyingStateMachine);
    }

    @Override
    public FlyingState apply(FlyingTrigger trigger) {
        return flyingStateMachine.trigger(trigger);
    }
}
