/*
 * Stand-in for Fabric, the crash-report and analytics service's set-up (not served, and a remote
 * service is not rebuilt here). with() only records the kits it is handed, so that Answers can
 * tell whether the service was set up.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    /** The kits handed to with(), for a run to read. */
    public static final List<Kit> kits = new ArrayList<>();

    public static void with(Context context, Kit... kits) {
        Fabric.kits.addAll(Arrays.asList(kits));
    }
}
