/*
 * Adapts an Rx stream of Attitude values to a DroneStateTracker as the camera attitude: each
 * accepted value goes to updateCameraAttitude rather than updateAttitude, so it belongs on the
 * camera attitude stream.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.Attitude;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

/**
 * Forwards secondary attitudes to target.
 */
final class SecondaryAttitudeConsumer implements Consumer<Attitude> {
    private final DroneStateTracker target;

    private SecondaryAttitudeConsumer(DroneStateTracker target) {
        this.target = target;
    }

    static Consumer<Attitude> create(DroneStateTracker target) {
        return new SecondaryAttitudeConsumer(target);
    }

    @Override
    public void accept(Attitude secondaryAttitude) {
        target.updateCameraAttitude(secondaryAttitude);
    }
}
