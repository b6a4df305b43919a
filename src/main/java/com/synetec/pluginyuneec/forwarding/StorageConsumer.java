/*
 * Adapts an Rx stream of DroneStorage values to a DroneStateTracker; create wraps the tracker, and
 * each storage snapshot, polled upstream every four seconds, is forwarded unchanged to
 * updateDroneStorage.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.DroneStorage;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

/**
 * Forward storage state to drone sink.
 */
final class StorageConsumer implements Consumer<DroneStorage> {
    private final DroneStateTracker target;

    private StorageConsumer(DroneStateTracker forwarder) {
        this.target = forwarder;
    }

    static Consumer<DroneStorage> create(DroneStateTracker forwarder) {
        return new StorageConsumer(forwarder);
    }

    @Override
    public void accept(DroneStorage storage) {
        target.updateDroneStorage(storage);
    }
}
