package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the firmware update process ends
 */
public class UpdateFirmwareFinishedEvent extends AnalyticsEvent {

    public UpdateFirmwareFinishedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("update_firmware_finished");
    }
}
