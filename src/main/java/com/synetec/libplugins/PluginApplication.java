package com.synetec.libplugins;

import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * Class for an application that uses the library.
 */
public class PluginApplication extends android.support.multidex.MultiDexApplication {

    /**
     * Stores this application in PluginContextHolder so library code can reach a context once the
     * application is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initContext();
    }

    private void initContext() {
        PluginContextHolder.setContext(this);
    }

    /**
     * Empty method that subclasses may override.
     */
    public void onPluginReady() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
