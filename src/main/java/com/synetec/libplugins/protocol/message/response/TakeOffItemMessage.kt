package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/** Message containing information about the take off location of the drone */
data class TakeOffItemMessage(val takeOffItem: TakeOffItem) : ResponseMessage(MessageType.TAKEOFF_ITEM), Consumable
