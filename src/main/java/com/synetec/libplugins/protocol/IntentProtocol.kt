package com.synetec.libplugins.protocol

/**
 * Class for communication methods between plugin UI and Capture.
 */
object IntentProtocol {
    @JvmStatic
    val CAPTURE_LAUNCH_MESSAGES = "CAPTURE_LAUNCH_MESSAGES"
}
