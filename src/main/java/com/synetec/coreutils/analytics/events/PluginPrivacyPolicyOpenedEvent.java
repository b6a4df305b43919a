package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the user opens the Privacy Policy
 */
public class PluginPrivacyPolicyOpenedEvent extends AnalyticsEvent {

    public PluginPrivacyPolicyOpenedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("plugin_privacy_policy_opened");
    }
}
