package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when we start downloading the firmware
 */
public class DownloadFirmwareStartedEvent extends AnalyticsEvent {

    public DownloadFirmwareStartedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("download_firmware_started");
    }
}
