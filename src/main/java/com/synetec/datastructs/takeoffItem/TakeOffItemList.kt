package com.synetec.datastructs.takeoffItem

/**
 * TakeOffItemList is a wrapper for a list of TakeOffItem entries.
 */
class TakeOffItemList(list: List<TakeOffItem>) {
    /**
     * Copies the given entries into a new list, so later changes to the source list are not
     * reflected here.
     */
    val list = arrayListOf<TakeOffItem>().apply {
        addAll(list)
    }
}
