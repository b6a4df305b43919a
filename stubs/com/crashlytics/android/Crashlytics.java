/*
 * Stand-in for the Crashlytics crash-report service (not served, and a remote service is not
 * rebuilt here). It keeps the log lines and exceptions it is handed where a run can read them.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics extends Kit {

    /** Every line handed to log(), in order. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /** Every exception handed to logException(), in order. */
    public static final List<Throwable> exceptions = new CopyOnWriteArrayList<>();

    public static void log(String msg) {
        messages.add(msg);
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
