/*
 * Static helpers that hold off work for 1.5 s. One delays the subscription to an upstream
 * Flowable, and the other is a Completable that completes 1.5 s after it is subscribed. Both share
 * a counter used only in log lines, which is incremented on each actual subscription or each
 * finished delay.
 */
package com.synetec.pluginyuneec.mission;

import io.reactivex.Completable;
import io.reactivex.FlowableTransformer;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscriptionDelay {
    private static final Logger logger = LoggerFactory.getLogger(SubscriptionDelay.class);
    private static volatile int subscriptionCount;

    public static <FlowableType> FlowableTransformer<FlowableType, FlowableType> delayedSubscription() {
        logger.debug("Creating delaySubscription {}", subscriptionCount);

        return upstream -> upstream.delaySubscription(1500L, TimeUnit.MILLISECONDS).
                doOnSubscribe(subscription -> logger.debug("Actual subscription {}", subscriptionCount++));
    }

    public static Completable delayCompletable() {
        return Completable.fromAction(() -> logger.debug("Starting delay (#{})", subscriptionCount))
                .delay(1500L, TimeUnit.MILLISECONDS)
                .doOnComplete(() -> logger.debug("Delay ended (#{})", subscriptionCount++));
    }
}
