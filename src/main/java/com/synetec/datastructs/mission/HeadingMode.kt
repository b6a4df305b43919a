package com.synetec.datastructs.mission

/**
 * Where the drone and camera head during a [Mission].
 */
enum class HeadingMode {
    REGION_OF_INTEREST
}
