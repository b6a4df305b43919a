/*
 * Checks the spherical geometry helpers: great-circle distance, bearing from north, a destination
 * point that inverts both, and converting a quaternion to yaw, pitch and roll in degrees.
 */
package com.synetec.coreutils;

import static org.junit.Assert.assertEquals;

import com.synetec.datastructs.Attitude;

import org.junit.Test;

public class GeoMathTest {

    @Test
    public void oneDegreeOfLatitudeIsAbout111Km() {
        // The expected value is one degree of arc on a sphere of 6,371 km radius: 6,371,000 × π /
        // 180 ≈ 111,194.93 m.
        assertEquals(111194.93, GeoMath.distanceMeters(0, 0, 1, 0), 0.01);
    }

    @Test
    public void bearingIsMeasuredFromNorthWithinPlusMinus180() {
        assertEquals(0.0, GeoMath.bearing(0, 0, 1, 0), 1e-9);
        assertEquals(90.0, GeoMath.bearing(0, 0, 0, 1), 1e-9);
        assertEquals(-90.0, GeoMath.bearing(0, 0, 0, -1), 1e-9);
    }

    @Test
    public void destinationPointInvertsDistanceAndBearing() {
        double[] point = GeoMath.destinationPoint(10.0, 20.0, 111194.93, 90.0);
        assertEquals(111194.93, GeoMath.distanceMeters(10.0, 20.0, point[0], point[1]), 0.01);
        assertEquals(90.0, GeoMath.bearing(10.0, 20.0, point[0], point[1]), 1e-9);
    }

    @Test
    public void attitudeFromQuaternion() {
        double h = Math.sqrt(0.5);
        // w = z = √0.5 is a quarter turn about the vertical axis, so only the yaw is 90.
        Attitude yawed = GeoMath.attitudeFromQuaternion(h, 0, 0, h);
        assertEquals(90.0, yawed.getYaw(), 1e-9);
        assertEquals(0.0, yawed.getPitch(), 1e-9);
        assertEquals(0.0, yawed.getRoll(), 1e-9);

        // Out of the asin range the pitch is clamped instead of becoming NaN.
        assertEquals(90.0, GeoMath.attitudeFromQuaternion(1, 0, 1, 0).getPitch(), 0);
        // For these non-unit quaternions the usual pitch term 2(wy − zx) is 2 and −2.
        assertEquals(-90.0, GeoMath.attitudeFromQuaternion(1, 0, -1, 0).getPitch(), 0);
    }
}
