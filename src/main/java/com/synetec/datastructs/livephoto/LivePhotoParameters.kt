package com.synetec.datastructs.livephoto

/**
 * Optional Live Photo parameters for executing missions with live photo
 */
data class LivePhotoParameters(val localPath: String, val enabledSensors: List<String>)
