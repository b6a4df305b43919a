package com.synetec.coreutils.analytics.events;

import com.synetec.coreutils.analytics.AnalyticsEvent;

/**
 * This event is sent when the calibration of the radiometric camera is finished
 */
public class CalibrateRadiometricCameraCompletedEvent extends AnalyticsEvent {

    public CalibrateRadiometricCameraCompletedEvent() {
        // Fixed event name that getName returns to each listener receiving this event.
        super("calibrate_radiometric_camera_completed");
    }
}
