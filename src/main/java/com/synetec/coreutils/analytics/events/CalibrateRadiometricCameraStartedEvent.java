package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when radiometric camera is about to start calibration
 */
public class CalibrateRadiometricCameraStartedEvent extends AnalyticsEvent {

    public CalibrateRadiometricCameraStartedEvent() {
        // Fixed event name that getName reports to every analytics listener.
        super("calibrate_radiometric_camera_started");
    }
}
