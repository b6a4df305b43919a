/*
 * Checks that the Position, Velocity and Attitude validators accept finite values and reject a
 * record with NaN in any tested component.
 */
package com.synetec.coreutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Velocity;

import org.junit.Test;

public class DataValidatorTest {

    @Test
    public void nanIsRefusedNumbersAccepted() {
        assertTrue(DataValidator.isValidPosition(new Position(45.5, 6.25, 30.0, 400.0)));
        assertFalse(DataValidator.isValidPosition(new Position(Double.NaN, 6.25, 30.0)));
        // NaN in the optional fourth value, the ASL reference, also makes the position invalid,
        // not only NaN coordinates.
        assertFalse(DataValidator.isValidPosition(new Position(45.5, 6.25, 30.0, Double.NaN)));

        assertTrue(DataValidator.isValidVelocity(new Velocity(3.0, 4.0, 0.0)));
        assertFalse(DataValidator.isValidVelocity(new Velocity(3.0, Double.NaN, 0.0)));

        assertTrue(DataValidator.isValidAttitude(new Attitude(90.0, -2.5, 1.25)));
        assertFalse(DataValidator.isValidAttitude(new Attitude(Double.NaN, -2.5, 1.25)));
        assertFalse(DataValidator.isValidAttitude(new Attitude(90.0, -2.5, Double.NaN)));
    }
}
