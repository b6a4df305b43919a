/*
 * Adapts an Rx stream of home Position values to a DroneStateTracker: create wraps the given
 * tracker, and each accepted position is passed unchanged to its updateHome method, nothing else.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.Position;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

/**
 * Forward home position to the state tracker.
 */
final class HomePositionConsumer implements Consumer<Position> {

    private final DroneStateTracker sink;

    private HomePositionConsumer(DroneStateTracker sink) {
        this.sink = sink;
    }

    static Consumer<Position> create(DroneStateTracker sink) {
        return new HomePositionConsumer(sink);
    }

    @Override
    public void accept(Position position) {
        this.sink.updateHome(position);
    }
}
