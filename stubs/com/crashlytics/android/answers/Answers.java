/*
 * Stand-in for Answers, the analytics part of the Crashlytics service (not served, and a remote
 * service is not rebuilt here). Like the service, it is there only once Fabric was set up with
 * the Crashlytics kit; it keeps the custom events it is handed where a run can read them.
 */
package com.crashlytics.android.answers;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    /** Every event handed to logCustom(), in order. */
    public final List<CustomEvent> events = new CopyOnWriteArrayList<>();

    /**
     * @throws IllegalStateException when Fabric was not set up with the Crashlytics kit
     */
    public static Answers getInstance() {
        for (Kit kit : Fabric.kits)
            if (kit instanceof Crashlytics)
                return INSTANCE;
        throw new IllegalStateException("Fabric is not set up with the Crashlytics kit");
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }
}
