package com.synetec.datastructs

import com.synetec.datastructs.camera.CameraParams
import com.synetec.datastructs.drone.AccessoryType
import com.synetec.datastructs.drone.DroneProperties
import java.util.EnumSet

/**
 * Information about the connected drone.
 *
 * @param drone Drone.
 * @param firmware Firmware.
 * @param droneProperties Drone properties.
 * @param droneAccessories Drone accessories.
 * @param cameraParams Camera parameters.
 */
data class ConnectedDrone @JvmOverloads constructor(
    val drone: String,
    val firmware: String,
    val droneProperties: EnumSet<DroneProperties>,
    val droneAccessories: Map<AccessoryType, String>,
    val cameraParams: CameraParams? = null
)
