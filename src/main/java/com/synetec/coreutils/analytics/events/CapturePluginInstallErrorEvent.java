package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when Capture plugin installation encountered an error
 */

public class CapturePluginInstallErrorEvent extends AnalyticsEvent {

    public CapturePluginInstallErrorEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("capture_plugin_install_error");
    }
}
