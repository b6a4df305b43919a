package com.synetec.pluginyuneec.sdkadapter.capture;

import com.synetec.coreutils.GeoMath;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.yuneec.sdk.MissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds photo items between the waypoints of a mission while capture runs: one every capture
 * interval along the way from the last position to the next waypoint.
 */
public class CaptureController {

    private final double minimumDistance;
    private Position lastPosition;
    private double captureInterval;

    /**
     * @param minimumDistance photo items closer than this to the next waypoint, in meters, are
     *                        left out, since the waypoint itself takes the photo
     */
    public CaptureController(double minimumDistance) {
        this.minimumDistance = minimumDistance;
    }

    public void startCapture(Position lastPosition, double captureInterval) {
        this.lastPosition = lastPosition;
        this.captureInterval = captureInterval;
    }

    public void stopCapture() {
        this.lastPosition = null;
    }

    /**
     * Photo items every capture interval from the last position towards the target, at altitudes
     * between theirs, with the target's gimbal setting. The target becomes the last position.
     */
    public List<MissionItem> createIntermediateItems(WaypointMissionItem target, MissionItem targetSdkItem) {
        List<MissionItem> items = new ArrayList<>();
        Position to = target.getPosition();
        if (lastPosition != null && captureInterval > 0) {
            double distance = GeoMath.distanceMeters(lastPosition.getLatitude(), lastPosition.getLongitude(),
                    to.getLatitude(), to.getLongitude());
            double bearing = GeoMath.bearing(lastPosition.getLatitude(), lastPosition.getLongitude(),
                    to.getLatitude(), to.getLongitude());
            for (double d = captureInterval; distance - d >= minimumDistance; d += captureInterval) {
                double[] point = GeoMath.destinationPoint(lastPosition.getLatitude(), lastPosition.getLongitude(), d, bearing);
                double altitude = lastPosition.getAltitude() + (to.getAltitude() - lastPosition.getAltitude()) * d / distance;

                MissionItem item = new MissionItem();
                item.setPosition(point[0], point[1]);
                item.setRelativeAltitude((float) altitude);
                item.setFlyThrough(true);
                item.setGimbalPitchAndYaw(targetSdkItem.getGimbalPitchDeg(), targetSdkItem.getGimbalYawDeg());
                item.setCameraAction(MissionItem.CameraAction.TAKE_PHOTO);
                items.add(item);
            }
        }
        lastPosition = to;
        return items;
    }
}
