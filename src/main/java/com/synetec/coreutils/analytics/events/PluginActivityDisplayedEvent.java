package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the plugin activity is displayed
 */
public class PluginActivityDisplayedEvent extends AnalyticsEvent {

    public PluginActivityDisplayedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("plugin_activity_displayed");
    }
}
