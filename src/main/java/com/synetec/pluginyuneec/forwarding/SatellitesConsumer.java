/*
 * Adapts an Rx stream of Satellites values to a DroneStateTracker; create wraps the tracker, and
 * each value, built upstream from the GPS satellite count, is passed unchanged to updateSatellites
 * on it.
 */
package com.synetec.pluginyuneec.forwarding;

import com.synetec.datastructs.Satellites;
import com.synetec.libplugins.plugin.DroneStateTracker;

import io.reactivex.functions.Consumer;

/**
 * Forwards satellite updates to the state tracker.
 */
final class SatellitesConsumer implements Consumer<Satellites> {
    private final DroneStateTracker target;

    private SatellitesConsumer(DroneStateTracker forwarder) {
        this.target = forwarder;
    }

    static Consumer<Satellites> create(DroneStateTracker forwarder) {
        return new SatellitesConsumer(forwarder);
    }

    @Override
    public void accept(Satellites satellites) {
        target.updateSatellites(satellites);
    }
}
