package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the plugin version is viewed
 */
public class PluginVersionViewedEvent extends AnalyticsEvent {

    public PluginVersionViewedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("plugin_version_viewed");
    }
}
