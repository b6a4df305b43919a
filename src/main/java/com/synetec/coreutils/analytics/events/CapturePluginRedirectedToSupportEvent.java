package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the user is redirected to support instead of installing the Capture plugin
 */
public class CapturePluginRedirectedToSupportEvent extends AnalyticsEvent {

    public CapturePluginRedirectedToSupportEvent() {
        // Fixed event name that getName returns to each listener receiving this event.
        super("capture_plugin_redirected_to_support");
    }
}
