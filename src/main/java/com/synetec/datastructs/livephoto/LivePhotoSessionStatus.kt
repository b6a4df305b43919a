package com.synetec.datastructs.livephoto

/**
 * Success/failure feedback for a request to start/stop a live photo session.
 */
enum class LivePhotoSessionStatus {
    SUCCESS,
    FAILURE
}
