// Stand-in for the drone maker's SDK: the drone is a device that is not rebuilt here.
// MissionItem stores what the app sets on it. Numbers not set are NaN (the app takes a NaN
// latitude as "this item carries no position"); cameraAction not set is null.
package com.yuneec.sdk;

public class MissionItem {
    public double latitudeDeg = Double.NaN;
    public double longitudeDeg = Double.NaN;
    public float relativeAltitudeM = Float.NaN;
    public float speedMS = Float.NaN;
    public boolean flyThrough;
    public float gimbalPitchDeg = Float.NaN;
    public float gimbalYawDeg = Float.NaN;
    public CameraAction cameraAction;

    public MissionItem() {
    }

    public void setPosition(double latitudeDeg, double longitudeDeg) {
        this.latitudeDeg = latitudeDeg;
        this.longitudeDeg = longitudeDeg;
    }

    public void setRelativeAltitude(float relativeAltitudeM) {
        this.relativeAltitudeM = relativeAltitudeM;
    }

    public void setSpeed(float speedMS) {
        this.speedMS = speedMS;
    }

    public void setFlyThrough(boolean flyThrough) {
        this.flyThrough = flyThrough;
    }

    public void setGimbalPitchAndYaw(float pitchDeg, float yawDeg) {
        this.gimbalPitchDeg = pitchDeg;
        this.gimbalYawDeg = yawDeg;
    }

    public void setCameraAction(CameraAction cameraAction) {
        this.cameraAction = cameraAction;
    }

    public CameraAction getCameraAction() {
        return cameraAction;
    }

    public double getLatitudeDeg() {
        return latitudeDeg;
    }

    public double getLongitudeDeg() {
        return longitudeDeg;
    }

    public float getRelativeAltitudeM() {
        return relativeAltitudeM;
    }

    public float getGimbalPitchDeg() {
        return gimbalPitchDeg;
    }

    public float getGimbalYawDeg() {
        return gimbalYawDeg;
    }

    public enum CameraAction {
        TAKE_PHOTO
    }
}
