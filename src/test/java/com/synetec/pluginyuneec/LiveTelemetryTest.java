/*
 * Connects a Yuneec drone to a plug-in host and plays the SDK's telemetry callbacks. It checks
 * that each reading reaches the host as the matching protocol message, with units and signs
 * converted. The Camera class's static status is shared between tests, so it is reset after each
 * one.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.DroneStorage;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Satellites;
import com.synetec.datastructs.Velocity;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.CameraAttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.HomePointMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.SatellitesMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.yuneec.sdk.Camera;
import com.yuneec.sdk.Telemetry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTelemetryTest {

    @After
    public void resetCamera() {
        Camera.status = new Camera.Status();
    }

    @Test
    public void connectedDronesTelemetryReachesTheHost() {
        // Storage reported OK with 1023.6 MiB free must arrive as READY with 1024 MB, the nearest
        // whole number.
        Camera.status.storageOk = true;
        Camera.status.availableStorageMib = 1023.6f;
        PluginHost host = new PluginHost();
        host.connectDrone();

        // playTelemetry is handed to every await as the drone's side. Each await waits for a
        // message of the given class that passes the filter, which here accepts any message.
        Runnable drone = LiveTelemetryTest::playTelemetry;
        // Relative altitude 50 and absolute altitude 450 give altitude 50 with an ASL reference of
        // 450 − 50 = 400.
        assertEquals(new Position(46.5, 6.5, 50.0, 400.0), host.await(PositionMessage.class, m -> true, drone).getPosition());
        assertEquals(new Attitude(90.0, -2.5, 1.25), host.await(AttitudeMessage.class, m -> true, drone).getAttitude());
        assertEquals(new Attitude(0.0, -90.0, 0.0), host.await(CameraAttitudeMessage.class, m -> true, drone).getCameraAttitude());
        // The battery's remaining fraction 0.5 arrives as 50.
        assertEquals(new Battery(50), host.await(BatteryMessage.class, m -> true, drone).getBattery());
        // North and east speeds pass through unchanged, while 0.5 m/s downward becomes a vertical
        // velocity of −0.5.
        assertEquals(new Velocity(3.0, 4.0, -0.5), host.await(VelocityMessage.class, m -> true, drone).getVelocity());
        // The home point keeps only latitude and longitude; its absolute altitude 400 is not in
        // the expected position.
        assertEquals(new Position(46.4, 6.4), host.await(HomePointMessage.class, m -> true, drone).getPosition());
        assertEquals(new Satellites(12), host.await(SatellitesMessage.class, m -> true, drone).getSatellites());
        DroneStorage storage = host.await(DroneStorageMessage.class, m -> true, drone).getDroneStorage();
        assertEquals(DroneStorage.Availability.READY, storage.getAvailability());
        assertEquals(1024, storage.getAvailableStorageMB());
        host.close();
    }

    /** Plays the drone's telemetry, as it sends it many times a second. */
    private static void playTelemetry() {
        // The listeners are static fields of the SDK's Telemetry class that the plug-in
        // registered; calling them plays the drone's callbacks.
        Telemetry.Position position = new Telemetry.Position();
        position.latitudeDeg = 46.5;
        position.longitudeDeg = 6.5;
        position.relativeAltitudeM = 50f;
        position.absoluteAltitudeM = 450f;
        Telemetry.positionListener.onPositionCallback(position);

        Telemetry.AttitudeEulerAngle attitude = new Telemetry.AttitudeEulerAngle();
        attitude.yawDeg = 90f;
        attitude.pitchDeg = -2.5f;
        attitude.rollDeg = 1.25f;
        Telemetry.attitudeEulerAngleListener.onAttitudeEulerAngleCallback(attitude);

        // Only the gimbal's pitch is set here, and the expected camera attitude is (0, −90, 0).
        Telemetry.AttitudeEulerAngle gimbal = new Telemetry.AttitudeEulerAngle();
        gimbal.pitchDeg = -90f;
        Telemetry.cameraAttitudeEulerAngleListener.onCameraAttitudeEulerAngleCallback(gimbal);

        Telemetry.Battery battery = new Telemetry.Battery();
        battery.remainingPercent = 0.5f;
        Telemetry.batteryListener.onBatteryCallback(battery);

        Telemetry.GroundSpeedNED speed = new Telemetry.GroundSpeedNED();
        speed.velocityNorthMS = 3f;
        speed.velocityEastMS = 4f;
        speed.velocityDownMS = 0.5f;
        Telemetry.groundSpeedNEDListener.onGroundSpeedNEDCallback(speed);

        Telemetry.Position home = new Telemetry.Position();
        home.latitudeDeg = 46.4;
        home.longitudeDeg = 6.4;
        home.absoluteAltitudeM = 400f;
        Telemetry.homePositionListener.onHomePositionCallback(home);

        Telemetry.GPSInfo gps = new Telemetry.GPSInfo();
        gps.numSatellites = 12;
        Telemetry.gpsInfoListener.onGPSInfoCallback(gps);
    }
}
