/*
 * Holds a camera's id, name and parameters as a value-compared record; specs default to a
 * CameraSpecs built from its own defaults.
 */
package com.synetec.datastructs.camera

data class Camera(
    val id: String,
    val name: String,
    val parameters: CameraParameters,
    val specs: CameraSpecs = CameraSpecs())
