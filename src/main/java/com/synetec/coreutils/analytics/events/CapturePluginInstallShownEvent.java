package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when we show the user the prompt to install the Capture plugin
 */
public class CapturePluginInstallShownEvent extends AnalyticsEvent {

    public CapturePluginInstallShownEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("capture_plugin_install_shown");
    }
}
