/*
 * Adapts an Rx stream of Position values to a DroneStateTracker; create wraps the tracker, and
 * each position emitted by the stream is forwarded unchanged to updatePosition, with no filtering
 * or conversion.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.Position;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

/**
 * Forwards position updates to the state tracker.
 */
final class PositionConsumer implements Consumer<Position> {
    private final DroneStateTracker target;

    private PositionConsumer(DroneStateTracker forwarder) {
        this.target = forwarder;
    }

    static Consumer<Position> create(DroneStateTracker forwarder) {
        return new PositionConsumer(forwarder);
    }

    @Override
    public void accept(Position position) {
        target.updatePosition(position);
    }
}
