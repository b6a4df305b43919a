package com.synetec.libplugins;

import android.content.Context;

/**
 * Holds application context used by the library
 */
public class PluginContextHolder {
	/**
	 * volatile so a context set on one thread is visible to readers on other threads.
	 */
	private static volatile Context context;
	
	public static void setContext(Context context) {
		PluginContextHolder.context = context;
	}
	
	public static Context getContext() {
		return context;
	}
}
