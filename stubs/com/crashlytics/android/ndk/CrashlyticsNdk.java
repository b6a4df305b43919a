/*
 * Stand-in for the Crashlytics NDK kit (not served): native crash reports are not rebuilt here.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
