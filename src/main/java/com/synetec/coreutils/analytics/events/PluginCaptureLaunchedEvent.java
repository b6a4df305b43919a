package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the driver has started the Capture plugin
 */
public class PluginCaptureLaunchedEvent extends AnalyticsEvent {

    public PluginCaptureLaunchedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("plugin_capture_launched");
    }
}
