/*
 * Holds only a camera id, and is compared and copied by value as a data class.
 */
package com.synetec.datastructs.camera

data class CameraParams(
    val id: String
)
