/*
 * Checks that StateEventTransformer turns a mixed telemetry stream into FlyingTrigger values. The
 * RxJava computation scheduler is swapped for a TestScheduler so that the transformer's timed
 * steps move only when the test advances the clock. The stream carries mission progress reports, a
 * trigger passed in as is, and positions whose altitude falls. The whole output is then compared
 * in order.
 */
package com.synetec.pluginyuneec;

import com.synetec.datastructs.Position;
import com.synetec.pluginyuneec.flightstate.FlyingTrigger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StateEventTransformerTest {

    @Test
    public void progressAndAltitudeDropsBecomeTriggers() {
        TestScheduler clock = new TestScheduler();
        // The handler is global to RxJava, so the finally block sets it back to null. Otherwise
        // later tests in the same JVM would get this frozen clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            PublishProcessor<Object> telemetry = PublishProcessor.create();
            TestSubscriber<FlyingTrigger> triggers = telemetry.compose(new StateEventTransformer()).test();
            telemetry.onNext(new MissionProgress(0, 0));
            telemetry.onNext(new MissionProgress(1, 5));
            telemetry.onNext(new MissionProgress(2, 5));
            telemetry.onNext(new MissionProgress(3, 5));
            // Progress goes from 0 of 0 to 5 of 5, skipping 4. These five reports account for the
            // first four expected triggers, from REACHED_ALTITUDE to REACHED_LAST_WAYPOINT.
            telemetry.onNext(new MissionProgress(5, 5));
            telemetry.onNext(FlyingTrigger.HOVERING);
            for (double altitude : new double[] {50, 49, 47.5}) {
                telemetry.onNext(new Position(46.5, 6.5, altitude));
                // The clock moves 2 s after each position, so the 50, 49 and 47.5 m readings are
                // spread over 6 s of scheduler time. Together they are expected to yield a single
                // ALTITUDE_DROPPING.
                clock.advanceTimeBy(2, TimeUnit.SECONDS);
            }
            triggers.assertValues(FlyingTrigger.REACHED_ALTITUDE, FlyingTrigger.REACHED_FIRST_WAYPOINT,
                    FlyingTrigger.MISSION_ITEM_EXECUTED, FlyingTrigger.REACHED_LAST_WAYPOINT,
                    FlyingTrigger.HOVERING, FlyingTrigger.ALTITUDE_DROPPING);
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }
}
