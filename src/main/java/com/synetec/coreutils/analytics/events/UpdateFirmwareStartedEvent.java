package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when we start updating the firmware
 */
public class UpdateFirmwareStartedEvent extends AnalyticsEvent {

    public UpdateFirmwareStartedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("update_firmware_started");
    }
}
