/*
 * Analytics event for an SDK access, with the given action string attached as its action property.
 */
package com.synetec.pluginyuneec.analytics;

import com.synetec.coreutils.analytics.AnalyticsEvent;

public class AccessEvent extends AnalyticsEvent {
    public AccessEvent(String action) {
        super("plugin_yuneec_sdk_access_event");
        withProperty("action", action);
    }
}
