// Stand-in for the drone maker's SDK: the drone is a device that is not rebuilt here.
// Telemetry keeps the listener each setter is given in a public static field (the last one set
// wins; null clears it), so a run or test can play the drone's telemetry by calling them. It
// sends nothing of its own.
package com.yuneec.sdk;

/**
 * Each listener is kept in a volatile field, so a run or test on another thread sees the one last
 * set. Unlike the drone maker's SDK, which calls a listener it is given with the drone's readings,
 * nothing here ever calls these listeners. A value such as Position, Battery or Health reaches the
 * app only when a run or test builds one and passes it to the stored listener.
 */
public final class Telemetry {

    public static volatile PositionListener positionListener;
    public static volatile AttitudeEulerAngleListener attitudeEulerAngleListener;
    public static volatile CameraAttitudeEulerAngleListener cameraAttitudeEulerAngleListener;
    public static volatile BatteryListener batteryListener;
    public static volatile GroundSpeedNEDListener groundSpeedNEDListener;
    public static volatile HomePositionListener homePositionListener;
    public static volatile HealthListener healthListener;
    public static volatile HealthAllOkListener healthAllOkListener;
    public static volatile InAirListener inAirListener;
    public static volatile GPSInfoListener gpsInfoListener;
    public static volatile FlightModeListener flightModeListener;
    public static volatile RCStatusListener rcStatusListener;

    private Telemetry() {
    }

    public static void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    public static void setAttitudeEulerAngleListener(AttitudeEulerAngleListener listener) {
        attitudeEulerAngleListener = listener;
    }

    public static void setCameraAttitudeEulerAngleListener(
            CameraAttitudeEulerAngleListener listener) {
        cameraAttitudeEulerAngleListener = listener;
    }

    public static void setBatteryListener(BatteryListener listener) {
        batteryListener = listener;
    }

    public static void setGroundSpeedNEDListener(GroundSpeedNEDListener listener) {
        groundSpeedNEDListener = listener;
    }

    /** Spelled as the app calls it. */
    public static void setHomePostionListener(HomePositionListener listener) {
        homePositionListener = listener;
    }

    public static void setHealthListener(HealthListener listener) {
        healthListener = listener;
    }

    public static void setHealthAllOkListener(HealthAllOkListener listener) {
        healthAllOkListener = listener;
    }

    public static void setInAirListener(InAirListener listener) {
        inAirListener = listener;
    }

    public static void setGPSInfoListener(GPSInfoListener listener) {
        gpsInfoListener = listener;
    }

    public static void setFlightModeListener(FlightModeListener listener) {
        flightModeListener = listener;
    }

    public static void setRCStatusListener(RCStatusListener listener) {
        rcStatusListener = listener;
    }

    public interface PositionListener {
        void onPositionCallback(Position position);
    }

    public interface AttitudeEulerAngleListener {
        void onAttitudeEulerAngleCallback(AttitudeEulerAngle attitude);
    }

    public interface CameraAttitudeEulerAngleListener {
        void onCameraAttitudeEulerAngleCallback(AttitudeEulerAngle attitude);
    }

    public interface BatteryListener {
        void onBatteryCallback(Battery battery);
    }

    public interface GroundSpeedNEDListener {
        void onGroundSpeedNEDCallback(GroundSpeedNED groundSpeed);
    }

    public interface HomePositionListener {
        void onHomePositionCallback(Position homePosition);
    }

    public interface HealthListener {
        void onHealthCallback(Health health);
    }

    public interface HealthAllOkListener {
        void onIsHealthAllOKCallback(boolean isHealthAllOk);
    }

    public interface InAirListener {
        void onIsInAirCallback(boolean isInAir);
    }

    public interface GPSInfoListener {
        void onGPSInfoCallback(GPSInfo gpsInfo);
    }

    public interface FlightModeListener {
        void onFlightModeCallback(FlightMode flightMode);
    }

    public interface RCStatusListener {
        void onRCStatusCallback(RCStatus rcStatus);
    }

    public static class Position {
        public double latitudeDeg;
        public double longitudeDeg;
        public float relativeAltitudeM;
        public float absoluteAltitudeM;

        public Position() {
        }
    }

    public static class AttitudeEulerAngle {
        public float yawDeg;
        public float pitchDeg;
        public float rollDeg;

        public AttitudeEulerAngle() {
        }
    }

    public static class Battery {
        /** Read by the app as a fraction: 0.876 is shown as 87 %. */
        public float remainingPercent;

        public Battery() {
        }
    }

    public static class GroundSpeedNED {
        public float velocityNorthMS;
        public float velocityEastMS;
        public float velocityDownMS;

        public GroundSpeedNED() {
        }
    }

    public static class Health {
        public boolean gyrometerCalibrationOk;
        public boolean accelerometerCalibrationOk;
        public boolean magnetometerCalibrationOk;
        public boolean levelCalibrationOk;
        public boolean globalPositionOk;
        public boolean localPositionOk;
        public boolean homePositionOk;

        public Health() {
        }
    }

    public static class GPSInfo {
        public int numSatellites;

        public GPSInfo() {
        }
    }

    public static class FlightMode {
        public FlightModeID flightModeID;
        public String flightModeStr;

        public FlightMode() {
        }

        public enum FlightModeID {
            TAKEOFF,
            LAND,
            RETURN_TO_LAUNCH,
            HOLD,
            OFFBOARD,
            UNKNOWN
        }
    }

    /** The app passes it through and reads none of its contents. */
    public static class RCStatus {
        public RCStatus() {
        }
    }
}
