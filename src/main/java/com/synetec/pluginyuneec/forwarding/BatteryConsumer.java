/*
 * Adapts an Rx stream of Battery values to a DroneStateTracker; create wraps the tracker once, and
 * each emitted battery is handed unchanged to updateBattery on that same tracker.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.Battery;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

/**
 * Updates the battery state.
 */
final class BatteryConsumer implements Consumer<Battery> {
    private final DroneStateTracker target;

    private BatteryConsumer(DroneStateTracker forwarder) {
        this.target = forwarder;
    }

    static Consumer<Battery> create(DroneStateTracker forwarder) {
        return new BatteryConsumer(forwarder);
    }

    @Override
    public void accept(Battery battery) {
        target.updateBattery(battery);
    }
}
