package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.takeoffItem.TakeOffItemList
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * Message sent to clients containing the list of take off items
 */
data class TakeoffItemListMessage(
    val takeOffItemList: TakeOffItemList
) : ResponseMessage(MessageType.TAKEOFF_ITEM_LIST), Consumable
