/*
 * Pairs an error code with a product message; the no-argument form means no error, and hasError,
 * hasCode and toString read only these two values.
 */
package com.synetec.datastructs

/**
 * Not a data class, so equals is identity; compare codes with hasCode instead.
 */
class ErrorDescriptor @JvmOverloads constructor(val errorCode: ErrorCode = ErrorCode.NO_ERROR, val productMessage: String = "") {

    enum class ErrorCode {
        CONNECTION,
        BATTERY_LEVEL,
        MISSION_GENERATE,
        MISSION_START,
        MISSION_FINISH,
        CAMERA_SETUP,
        PICTURE_TAKE,
        PICTURE_SYNC,
        VIDEO_STREAM,
        STORAGE,

        SDK_SIDE,

        NO_ERROR,
        FAILED     // generic error
    }

    /**
     * True for every code but NO_ERROR, including FAILED and SDK_SIDE.
     */
    fun hasError() : Boolean {
        return errorCode != ErrorCode.NO_ERROR
    }

    fun hasCode(errorCode: ErrorCode) : Boolean {
        return this.errorCode == errorCode
    }

    /**
     * For example, STORAGE with message "card full" gives "Error: STORAGE - card full".
     */
    override fun toString(): String {
        return "Error: " + errorCode.name + " - " + productMessage
    }
}
