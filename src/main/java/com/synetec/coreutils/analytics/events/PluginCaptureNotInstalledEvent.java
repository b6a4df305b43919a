package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the driver wanted to start the Capture plugin but it was not installed
 */
public class PluginCaptureNotInstalledEvent extends AnalyticsEvent {

    public PluginCaptureNotInstalledEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("plugin_capture_not_installed");
    }
}
