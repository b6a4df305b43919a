package com.synetec.datastructs.takeoffItem

/**
 * The state of a [TakeOffItem] check.
 */
enum class TakeOffItemState {
    STATE_UNKNOWN,
    STATE_IN_PROGRESS,
    STATE_SUCCEEDED,
    STATE_FAILED,
    STATE_WARNING
}
