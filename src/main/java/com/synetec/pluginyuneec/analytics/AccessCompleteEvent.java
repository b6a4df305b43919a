/*
 * Analytics event for a completed SDK access, with the given action string attached as its action
 * property.
 */
package com.synetec.pluginyuneec.analytics;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class AccessCompleteEvent extends AnalyticsEvent {
    public AccessCompleteEvent(String action) {
        super("plugin_yuneec_sdk_access_complete");
        withProperty("action", action);
    }
}
