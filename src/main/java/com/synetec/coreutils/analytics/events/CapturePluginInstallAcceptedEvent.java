package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the user accepts to install the Capture plugin
 */

public class CapturePluginInstallAcceptedEvent extends AnalyticsEvent {

    public CapturePluginInstallAcceptedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("capture_plugin_install_accepted");
    }
}
