/*
 * Lists flight modes; fromValue maps an integer to a mode by declaration order.
 */
package com.synetec.datastructs

enum class FlightMode {
    MANUAL,
    AUTO,
    VENDOR_PROGRAM_MODE,
    UNKNOWN;

    companion object {
        /**
         * Index 0 gives MANUAL and 3 gives UNKNOWN; values outside 0..3 throw
         * ArrayIndexOutOfBoundsException.
         */
        internal fun fromValue(value: Int): FlightMode {
            return FlightMode.values()[value]
        }
    }
}
