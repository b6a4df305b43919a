/*
 * Carries yaw, pitch and roll with one validity flag per angle. The constructor defaults every
 * flag to true. Builder starts every flag at false and zeroes an angle whenever its flag is set
 * false, so only angles whose flag is explicitly set true come out kept and valid.
 */
package com.synetec.datastructs

/**
 * Attitude of a drone holding the yaw, pitch and roll angles that specify
 * the drone orientation.
 */
data class Attitude @JvmOverloads constructor(
    val yaw: Double,
    val pitch: Double,
    val roll: Double,
    val isYawValid: Boolean = true,
    val isPitchValid: Boolean = true,
    val isRollValid: Boolean = true
) {
    class Builder(private var yaw: Double, private var pitch: Double, private var roll: Double) {
        /**
         * Example: Builder(10.0, 5.0, 2.0).setPitchValidity(false).create() gives yaw 10.0 and
         * roll 2.0 still flagged invalid, and pitch 0.0.
         */
        private var isYawValid = false
        private var isPitchValid = false
        private var isRollValid = false

        fun setYawValidity(isYawValid: Boolean): Builder {
            this.isYawValid = isYawValid
            if (!isYawValid) {
                yaw = 0.0
            }
            return this
        }

        fun setPitchValidity(isPitchValid: Boolean): Builder {
            this.isPitchValid = isPitchValid
            if (!isPitchValid) {
                pitch = 0.0
            }
            return this
        }

        fun setRollValidity(isRollValid: Boolean): Builder {
            this.isRollValid = isRollValid
            if (!isRollValid) {
                roll = 0.0
            }
            return this
        }

        fun create(): Attitude {
            return Attitude(yaw, pitch, roll, isYawValid, isPitchValid, isRollValid)
        }
    }
}
