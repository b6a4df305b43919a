package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Mission;
import com.yuneec.sdk.Telemetry;

/**
 * Gateway component for all telemetry of the sdk.
 */
public interface TelemetryGateway {
    /** @see Telemetry#setPositionListener(Telemetry.PositionListener) */
    void setPositionListener(Telemetry.PositionListener listener);
    /** @see Telemetry#setCameraAttitudeEulerAngleListener(Telemetry.CameraAttitudeEulerAngleListener) */
    void setCameraAttitudeEulerAngleListener(Telemetry.CameraAttitudeEulerAngleListener listener);
    /** @see Telemetry#setGroundSpeedNEDListener(Telemetry.GroundSpeedNEDListener) */
    void setGroundSpeedNEDListener(Telemetry.GroundSpeedNEDListener listener);
    /** @see Telemetry#setAttitudeEulerAngleListener(Telemetry.AttitudeEulerAngleListener) */
    void setAttitudeEulerAngleListener(Telemetry.AttitudeEulerAngleListener listener);
    /** @see Telemetry#setBatteryListener(Telemetry.BatteryListener) */
    void setBatteryListener(Telemetry.BatteryListener listener);
    /** @see Telemetry#setHomePostionListener(Telemetry.HomePositionListener) */
    void setHomePositionListener(Telemetry.HomePositionListener listener);
    /** @see Telemetry#setHealthListener(Telemetry.HealthListener) */
    void setHealthListener(Telemetry.HealthListener listener);
    /** @see Telemetry#setHealthAllOkListener(Telemetry.HealthAllOkListener) */
    void setHealthAllOkListener(Telemetry.HealthAllOkListener listener);
    /** @see Telemetry#setInAirListener(Telemetry.InAirListener) */
    void setInAirListener(Telemetry.InAirListener listener);
    /** @see Telemetry#setGPSInfoListener(Telemetry.GPSInfoListener) */
    void setGPSInfoListener(Telemetry.GPSInfoListener listener);
    /** @see Telemetry#setFlightModeListener(Telemetry.FlightModeListener) */
    void setFlightModeListener(Telemetry.FlightModeListener listener);
    /** @see Telemetry#setRCStatusListener(Telemetry.RCStatusListener) */
    void setRCStatusListener(Telemetry.RCStatusListener listener);
    /** @see Mission#subscribeProgress(Mission.ProgressListener) */
    void subscribeProgress(Mission.ProgressListener listener);
}
