/*
 * Describes drone storage availability and free megabytes, with an attached error descriptor.
 */
package com.synetec.datastructs

/**
 * The default creates a new ErrorDescriptor each call, and ErrorDescriptor compares by identity,
 * so two such instances are not equal.
 */
data class DroneStorage @JvmOverloads constructor(val availability: Availability, val availableStorageMB: Int, val errorDescriptor: ErrorDescriptor = ErrorDescriptor()) {
    enum class Availability {
        UNKNOWN, ERROR, NOT_AVAILABLE, FULL, READY, BUSY
    }
}
