/*
 * Adapts an Rx stream of Attitude values into calls on a DroneStateTracker: create wraps the
 * tracker, and each accept passes the received attitude straight to its updateAttitude method.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.Attitude;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

/**
 * Forwards attitudes to the target.
 */
final class AttitudeConsumer implements Consumer<Attitude> {
    private final DroneStateTracker target;

    private AttitudeConsumer(DroneStateTracker target) {
        this.target = target;
    }

    static Consumer<Attitude> create(DroneStateTracker target) {
        return new AttitudeConsumer(target);
    }

    @Override
    public void accept(Attitude attitude) {
        target.updateAttitude(attitude);
    }
}
