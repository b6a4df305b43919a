package com.synetec.datastructs.video

/**
 * VideoParameters is used to tell the capture side what the video resolution is.
 */
data class VideoParameters(val width: Int, val height: Int)
