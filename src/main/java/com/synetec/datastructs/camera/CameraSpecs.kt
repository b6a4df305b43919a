/*
 * Holds camera capability flags; any omitted argument leaves every can/has flag true,
 * isLowResolutionGPS false and firmwareVersionMin null.
 */
package com.synetec.datastructs.camera

data class CameraSpecs(
    val canDownloadImages: Boolean = true,
    val canAccessSDCard: Boolean = true,
    val hasVideoFeed: Boolean = true,
    val isLowResolutionGPS: Boolean = false,
    val firmwareVersionMin: String? = null
)
