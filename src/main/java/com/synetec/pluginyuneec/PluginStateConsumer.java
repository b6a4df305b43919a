/*
 * Rx consumer that casts each received event to FlyingStateType and hands it to
 * updateFlyingStateType on the given DroneStateTracker; an event of another type throws
 * ClassCastException.
 */
package com.synetec.pluginyuneec;

import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

final class PluginStateConsumer implements Consumer {
    private final DroneStateTracker target;

    private PluginStateConsumer(DroneStateTracker target) {
        this.target = target;
    }

    static Consumer of(DroneStateTracker target) {
        return new PluginStateConsumer(target);
    }

    @Override
    public void accept(Object event) {
        target.updateFlyingStateType((FlyingStateType) event);
    }
}
