/*
 * On creation the application starts Fabric with the Crashlytics and Crashlytics NDK kits, then
 * runs onPluginReady. That sets the LoggingManager log file under external storage and enables
 * Crashlytics logging through a sink that forwards both exceptions and messages to Crashlytics.
 */
package com.synetec.pluginyuneec;

import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.synetec.coreutils.log.LogSink;
import com.synetec.coreutils.log.LoggingManager;
import com.synetec.libplugins.PluginApplication;

import io.fabric.sdk.android.Fabric;

public class PluginYuneecApp extends PluginApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Fabric is started before onPluginReady so that Crashlytics is initialised by the time
        // the sink starts calling it.
        initFabric();
        // Debug / Logging stuff
        onPluginReady();
    }

    private void initFabric() {
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
    }

    @Override
    public void onPluginReady() {
        // Enable Log File
        LoggingManager.getInstance().setLogFilePath(Environment.getExternalStorageDirectory() + "/SyneTec/ctrl_yuneec.log");
        LoggingManager.getInstance().enableCrashlytics(createLogSink());
    }

    private LogSink createLogSink() {
        return new LogSink() {

            @Override
            public void logException(Exception e) {
                Crashlytics.logException(e);
            }

            @Override
            public void logMessage(String msg) {
                Crashlytics.log(msg);
            }
        };
    }
}
