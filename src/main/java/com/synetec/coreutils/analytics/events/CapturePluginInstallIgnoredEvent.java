package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the user ignores the prompt to install the Capture plugin
 */
public class CapturePluginInstallIgnoredEvent extends AnalyticsEvent {

    public CapturePluginInstallIgnoredEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("capture_plugin_install_ignored");
    }
}
