package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Mission;
import com.yuneec.sdk.Telemetry;

/**
 * Default gateway for drone telemetry items. The instance passes all commands directly to the
 * wrapped SDK instance.
 */
public class DefaultTelemetryGateway implements TelemetryGateway {

    /**
     * Default constructor.
     */
    public DefaultTelemetryGateway() {}

    /**
     * Sets the position listener for the drone.
     *
     * @param listener the listener to deliver information to.
     */
    @Override
    public void setPositionListener(final Telemetry.PositionListener listener) {
        Telemetry.setPositionListener(listener);
    }

    /**
     * Receives the euler angle signal of the drone and updates the registered listener.
     *
     * @param listener the listener to deliver the signal to.
     */
    @Override
    public void setAttitudeEulerAngleListener(
            final Telemetry.AttitudeEulerAngleListener listener) {
        Telemetry.setAttitudeEulerAngleListener(listener);
    }

    /**
     * Receives the camera angle signal and updates the listener.
     *
     * @param listener the listener to propagate the signal to.
     */
    @Override
    public void setCameraAttitudeEulerAngleListener(
            final Telemetry.CameraAttitudeEulerAngleListener listener) {
        Telemetry.setCameraAttitudeEulerAngleListener(listener);
    }


    /**
     * Sets the battery information listener for the drone.
     *
     * @param listener the listener to deliver information to.
     */
    @Override
    public void setBatteryListener(final Telemetry.BatteryListener listener) {
        Telemetry.setBatteryListener(listener);
    }

    /**
     * Receives the north-east-down speed signal of the drone and updates the registered listener.
     *
     * @param listener the listener to deliver the speed to.
     */
    @Override
    public void setGroundSpeedNEDListener(
            final Telemetry.GroundSpeedNEDListener listener) {
        Telemetry.setGroundSpeedNEDListener(listener);
    }

    /**
     * Receives the home position updates of the drone and updates the listener accordingly.
     *
     * @param listener the listener to propagate the updated information to.
     */
    @Override
    public void setHomePositionListener(final Telemetry.HomePositionListener listener) {
        Telemetry.setHomePostionListener(listener);
    }

    /**
     * Receives the health information of the drone.
     *
     * @param listener the listener to propagate the information to.
     */
    @Override
    public void setHealthListener(final Telemetry.HealthListener listener) {
        Telemetry.setHealthListener(listener);
    }

    /**
     * Receives the information whether the drone is fully healthy or not.
     *
     * @param listener the listener to propagate the information to.
     */
    @Override
    public void setHealthAllOkListener(final Telemetry.HealthAllOkListener listener) {
        Telemetry.setHealthAllOkListener(listener);
    }

    /**
     * Subscribes to a stream of mission progress updates.
     * @param listener The mission progress listener.
     */
    @Override
    public void subscribeProgress(final Mission.ProgressListener listener) {
        Mission.subscribeProgress(listener);
    }

    @Override
    public void setInAirListener(final Telemetry.InAirListener listener) {
        Telemetry.setInAirListener(listener);
    }

    @Override
    public void setGPSInfoListener(final Telemetry.GPSInfoListener listener) {
        Telemetry.setGPSInfoListener(listener);
    }

    @Override
    public void setFlightModeListener(final Telemetry.FlightModeListener listener) {
        Telemetry.setFlightModeListener(listener);
    }

    @Override
    public void setRCStatusListener(Telemetry.RCStatusListener listener) {
        Telemetry.setRCStatusListener(listener);
    }
}
