package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the magnetometer is successfully calibrated
 */
public class CalibrateMagnetometerSucceededEvent extends AnalyticsEvent {

    public CalibrateMagnetometerSucceededEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("calibrate_magnetometer_succeeded");
    }
}
