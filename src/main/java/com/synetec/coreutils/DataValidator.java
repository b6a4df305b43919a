/*
 * Checks pose structs field by field: each method reads every numeric getter of its struct and
 * returns false as soon as one is NaN.
 */
package com.synetec.coreutils;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Velocity;

/**
 * Utility to validate different pose structs
 */
public class DataValidator {

    /**
     * Only NaN counts as invalid, so infinite values pass, and a null argument throws a
     * NullPointerException instead of returning false.
     */
    public static boolean isValidVelocity(Velocity velocity) {
        return !Double.isNaN(velocity.getSpeed())
            && !Double.isNaN(velocity.getVx())
            && !Double.isNaN(velocity.getVy())
            && !Double.isNaN(velocity.getVz());
    }

    public static boolean isValidPosition(Position position) {
        return !Double.isNaN(position.getLatitude())
            && !Double.isNaN(position.getLongitude())
            && !Double.isNaN(position.getAltitude())
            && !Double.isNaN(position.getAslReference());
    }

    public static boolean isValidAttitude(Attitude attitude) {
        return !Double.isNaN(attitude.getPitch())
            && !Double.isNaN(attitude.getRoll())
            && !Double.isNaN(attitude.getYaw());
    }
}
