package com.synetec.coreutils;

import com.synetec.datastructs.Attitude;

/**
 * Utility functions for common Geodesy formulas
 */
public class GeoMath {

    /**
     * Calculate the distance between two points by using the Haversine formula
     *
     * @param lat1 Latitude of source.
     * @param lon1 Longitude of source.
     * @param lat2 Latitude of destination.
     * @param lon2 Longitude of destination.
     *
     * @return Distance in meters between source and destination.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Haversine on a sphere of radius 6371 km, inputs in decimal degrees. Example: (0, 0) to
        // (0, 1) gives 6371000 × π/180 ≈ 111195 m.
        double rLon1 = Math.toRadians(lon1);
        double rLon2 = Math.toRadians(lon2);
        double rLat1 = Math.toRadians(lat1);
        double rLat2 = Math.toRadians(lat2);

        double a = Math.sin((rLat2 - rLat1) / 2) * Math.sin((rLat2 - rLat1) / 2) +
                   Math.cos(rLat1) * Math.cos(rLat2) *
                   Math.sin((rLon2 - rLon1) / 2) * Math.sin((rLon2 - rLon1) / 2);
        // For real inputs a stays within [0, 1]. The atan2 form equals 2·asin(√a) but keeps
        // precision when the points are nearly opposite.
        double angularDistance = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Earth radius in kilometers, scaled to meters
        return 6371.0 * angularDistance * 1000;
    }

    /**
     * Calculate the bearing between two points.
     *
     * @param lat1 Latitude of source in decimal degrees.
     * @param lon1 Longitude of source in decimal degrees.
     * @param lat2 Latitude of destination in decimal degrees.
     * @param lon2 Longitude of destination in decimal degrees.
     *
     * @return Bearing between source and destination in decimal degrees.
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double lon1r = Math.toRadians(lon1);
        double lon2r = Math.toRadians(lon2);
        double lat1r = Math.toRadians(lat1);
        double lat2r = Math.toRadians(lat2);

        // Initial great-circle bearing, with 0 pointing north and 90 east. Example: (0, 0) to (0,
        // 1) gives 90.
        double y = Math.sin(lon2r - lon1r) * Math.cos(lat2r);
        double x = Math.cos(lat1r) * Math.sin(lat2r) - Math.sin(lat1r) * Math.cos(lat2r) * Math.cos(lon2r - lon1r);

        // atan2 puts the result in (-180, 180], so due west is -90, not 270.
        return Math.atan2(y, x) / Math.PI * 180;
    }


    /**
     * Calculates the destination point given a starting point, bearing and distance.
     *
     * @param latitude  Latitude of source in decimal degrees.
     * @param longitude Longitude of source in decimal degrees.
     * @param distance  Distance in meters.
     * @param bearing   Bearing.
     *
     * @return Point array where index 0 is latitude and index 1 is longitude.
     */
    public static double[] destinationPoint(double latitude, double longitude, double distance, double bearing) {
        // The bearing is in degrees, measured the same way as the result of bearing().
        double bearingRad = Math.toRadians(bearing);
        double latRad = Math.toRadians(latitude);
        double lonRad = Math.toRadians(longitude);

        double sinLat = Math.sin(latRad);
        // Angular distance using the Earth radius in meters
        double angularDistance = distance / 6.371E06;

        // Example: 111195 m is about 0.01745 rad, which is 1°. From (0, 0) with bearing 90 the
        // result is about (0, 1).
        double cosDistance = Math.cos(angularDistance);
        double sinDistance = Math.sin(angularDistance);

        double destLatRad = Math.asin(sinLat * cosDistance + Math.cos(latRad) * sinDistance * Math.cos(bearingRad));
        double lonOffset = Math.atan2(Math.sin(bearingRad) * sinDistance * Math.cos(latRad),
                                      cosDistance - Math.sin(latRad) * Math.sin(destLatRad));
        // asin keeps the latitude within [-90, 90]. The longitude is the start plus lonOffset.
        double destLonRad = lonRad + lonOffset;

        return new double[] {Math.toDegrees(destLatRad), Math.toDegrees(destLonRad)};
    }

    /**
     * Calculates the pitch, roll and yaw angles from a quaternion
     *
     * @param w W coordinate from the quaternion
     * @param x X coordinate from the quaternion
     * @param y Y coordinate from the quaternion
     * @param z Z coordinate from the quaternion
     */
    public static Attitude attitudeFromQuaternion(double w, double x, double y, double z) {
        // Quaternion to Euler angles. The formulas assume a unit quaternion.
        double roll = Math.atan2(2 * ((w * x) + (y * z)),   1 - 2 * ((x * x) + (y * y)));

        double pitchSin = 2*((w*y) - (z*x));
        double pitch;
        // Rounding or a non-unit quaternion can push pitchSin past ±1, where asin returns NaN. The
        // pitch is clamped to ±90° instead.
        if(Math.abs(pitchSin) >= 1)
            pitch = (Math.PI / 2) * (pitchSin >= 0 ? 1 : -1);
        else
            pitch = Math.asin(pitchSin);

        double yaw  = Math.atan2(2 * ((w*z) + (x*y)), 1-2 * ((y*y)+(z*z)));

        return new Attitude(wrapDegrees(yaw), wrapDegrees(pitch), wrapDegrees(roll));
    }

    /**
     * Transforms an angle in radians to degrees and brings values above 180 down by steps of 360
     */
    private static double wrapDegrees(double rad) {
        // Inputs come from atan2 or asin, so they lie in [-π, π]. Values below -180 are left
        // unchanged.
        double angle = Math.toDegrees(rad);
        while(angle > 180) angle -= 360;
        return angle;
    }
}
