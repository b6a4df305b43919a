package com.synetec.libplugins.client;

/**
 * Names the plugin a {@link PluginClient} binds to: its display name, its package and its service
 * class, relative to the package.
 */
public class PluginInfo {

    public final String pluginName;
    public final String packageName;
    public final String className;

    public PluginInfo(String pluginName, String packageName, String className) {
        this.pluginName = pluginName;
        this.packageName = packageName;
        this.className = className;
    }
}
