/*
 * Names capability flags a drone may have; the enum holds only constants, so each flag's effect
 * comes from the code that checks it.
 */
package com.synetec.datastructs.drone

/**
 * Drone property flags.
 */
enum class DroneProperties {
    REQUIRES_NAVIGATION_VECTOR,
    SUPPORTS_VARIABLE_SPEED_MISSION,
    CAN_STREAM_VIDEO,
    CAN_LIVE_PREVIEW,
    CAN_DOWNLOAD_DURING_CAPTURE,
    CAN_ORIENT_PHOTO,
    CAN_ORIENT_VIDEO,
    CAN_FETCH_IMAGES,
    CAN_SET_POI,
    PRODUCES_GEOTAGGED_IMAGES,
    IS_FIXED_WING,
    CAN_SUPPORT_WAYPOINTS,
    USE_EXTERNAL_CAMERA
}
