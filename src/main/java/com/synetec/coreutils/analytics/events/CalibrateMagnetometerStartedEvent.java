package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the magnetometer is to be calibrated
 */
public class CalibrateMagnetometerStartedEvent extends AnalyticsEvent {

    public CalibrateMagnetometerStartedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("calibrate_magnetometer_started");
    }
}
