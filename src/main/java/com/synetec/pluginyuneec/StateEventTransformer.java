/*
 * Turns a mixed stream of objects into FlyingTriggers through three branches, each picking items
 * by type from the same upstream. Triggers already in the stream pass through unchanged.
 * MissionProgress values map to waypoint triggers. Position altitudes, sampled every two seconds,
 * yield ALTITUDE_DROPPING. The merged result drops NONE.
 */
package com.synetec.pluginyuneec;

import com.synetec.datastructs.Position;
import com.synetec.pluginyuneec.flightstate.FlyingTrigger;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * Observe telemetry streams, mission progress updates and flight states and calculate
 * {@link FlyingTrigger}s depending on them.
 */

public class StateEventTransformer implements FlowableTransformer<Object, FlyingTrigger> {

    @SuppressWarnings("unchecked")
    @Override
    public Publisher<FlyingTrigger> apply(Flowable<Object> upstream) {

        Flowable<FlyingTrigger> flightStates = filterByType(upstream, FlyingTrigger.class)
                .hide();

        // Each two-second sample is paired with the previous one by scan. Because scan starts from
        // (0, first altitude), the first difference is the altitude itself. Example: samples 10
        // then 8.5 give -1.5 and ALTITUDE_DROPPING, while 10 then 9.5 give -0.5 and NONE.
        Flowable<FlyingTrigger> altitudeDrops = altitudeStream(upstream)
                .sample(2, TimeUnit.SECONDS)
                .map(altitude -> org.apache.commons.lang3.tuple.ImmutablePair.of(0d, altitude))
                .scan((range, next) -> org.apache.commons.lang3.tuple.ImmutablePair.of(range.getRight(), next.getRight()))
                .map(pair -> pair.getRight() - pair.getLeft())
                .map(this::altitudeDropEvent);

        Flowable<FlyingTrigger> missionProgress = filterByType(upstream, MissionProgress.class)
                .map(this::missionProgressEvent);

        return Flowable.merge(flightStates, missionProgress, altitudeDrops)
                .filter(flyingTrigger -> flyingTrigger != FlyingTrigger.NONE);
    }

    private FlyingTrigger altitudeDropEvent(Double altitudeDrop) {
        return altitudeDrop < -1d ? FlyingTrigger.ALTITUDE_DROPPING : FlyingTrigger.NONE;
    }

    private FlyingTrigger missionProgressEvent(MissionProgress missionProgress) {
        int current = missionProgress.getCurrent();
        int total = missionProgress.getTotal();

        // The checks run in order. Total 0 gives NONE first. Current 2 wins over current equal to
        // total, so with total 2 a current of 2 gives REACHED_FIRST_WAYPOINT. With total 5,
        // current 1 gives REACHED_ALTITUDE, 3 gives MISSION_ITEM_EXECUTED and 5 gives
        // REACHED_LAST_WAYPOINT, while 0 or below gives NONE.
        if (total == 0) {
            return FlyingTrigger.NONE;
        } else if (current == 2) {
            return FlyingTrigger.REACHED_FIRST_WAYPOINT;
        } else if (current == total) {
            return FlyingTrigger.REACHED_LAST_WAYPOINT;
        } else if (current > 1) {
            return FlyingTrigger.MISSION_ITEM_EXECUTED;
        } else if (current == 1) {
            return FlyingTrigger.REACHED_ALTITUDE;
        }

        return FlyingTrigger.NONE;
    }

    private Flowable<Double> altitudeStream(Flowable<Object> telemetryStream) {
        return filterByType(telemetryStream, Position.class)
                .map(Position::getAltitude);
    }

    @SuppressWarnings("unchecked")
    private <T> Flowable<T> filterByType(Flowable<Object> upstream, Class<T> type) {
        return upstream.filter(InstanceOfPredicate.of(type)).map(item -> (T) item);
    }
}
