package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Stops the take-off checklist
 */
class EndTakeoffItemListCommand : Command(MessageType.END_TAKEOFF_ITEM_LIST)
