package com.synetec.datastructs.takeoffItem

/**
 * TakeOffItem is used as a wrapper for individual take-off check items.
 */
data class TakeOffItem @JvmOverloads constructor(val name: String, val state: TakeOffItemState, val stateDescription: String, val helpText: String? = null)
