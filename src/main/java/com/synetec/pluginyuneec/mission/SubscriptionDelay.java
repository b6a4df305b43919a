package com.synetec.pluginyuneec.mission;

import io.reactivex.Completable;
import io.reactivex.FlowableTransformer;
import io.reactivex.d.e;

import java.util.concurrent.TimeUnit;

import org.a.c;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both helpers wait 1500 ms. subscriptionCount is shared static state used only in log messages;
 * it grows once per logged subscription or finished delay.
 */
public class SubscriptionDelay {
    private static final Logger logger = LoggerFactory.getLogger(SubscriptionDelay.class);
    private static volatile int subscriptionCount;

    public static <FlowableType> FlowableTransformer<FlowableType, FlowableType> delayedSubscription() {
        logger.debug("Creating delaySubscription {}", subscriptionCount);

        return upstream -> upstream.d(1500L, TimeUnit.MILLISECONDS).
                c((e<c>) subscription -> logger.debug("Actual subscription {}", subscriptionCount++));
    }

    public static Completable delayCompletable() {
        return Completable.a(() -> logger.debug("Starting delay (#{})", subscriptionCount))
                .a(1500L, TimeUnit.MILLISECONDS)
                .b(() -> logger.debug("Delay ended (#{})", subscriptionCount++));
    }
}
