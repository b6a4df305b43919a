/*
 * Holds a camera's focal length, sensor width, image size in pixels and minimum photo interval;
 * isFishEye is false unless passed.
 */
package com.synetec.datastructs.camera

data class CameraParameters(
    val focalLength: Float,
    val sensorWidth: Float,
    val imageWidth: Int,    // [pixels]
    val imageHeight: Int,   // [pixels]
    val photoIntervalMin: Float,
    val isFishEye: Boolean = false
)
