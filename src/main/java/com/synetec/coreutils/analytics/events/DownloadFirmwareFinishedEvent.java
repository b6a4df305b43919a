package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the firmware download ends
 */
public class DownloadFirmwareFinishedEvent extends AnalyticsEvent {

    public DownloadFirmwareFinishedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("download_firmware_finished");
    }
}
