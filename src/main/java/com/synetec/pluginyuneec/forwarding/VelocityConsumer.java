/*
 * Adapts an Rx stream of Velocity values to a DroneStateTracker; create wraps the tracker once,
 * and each emitted velocity is passed unchanged to updateVelocity on that same tracker instance.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.Velocity;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

/**
 * Forwards velocity updates to the state.
 */
final class VelocityConsumer implements Consumer<Velocity> {
    private final DroneStateTracker target;

    private VelocityConsumer(DroneStateTracker forwarder) {
        this.target = forwarder;
    }

    static Consumer<Velocity> create(DroneStateTracker forwarder) {
        return new VelocityConsumer(forwarder);
    }

    @Override
    public void accept(Velocity velocity) {
        target.updateVelocity(velocity);
    }
}
