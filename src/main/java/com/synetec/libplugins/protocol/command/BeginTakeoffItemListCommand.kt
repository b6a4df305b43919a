/*
 * Command carrying a mission mode, tagged with the begin-takeoff-item-list message type.
 */
package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.MissionMode
import com.synetec.libplugins.protocol.MessageType

data class BeginTakeoffItemListCommand(val missionMode: MissionMode) : Command(MessageType.BEGIN_TAKEOFF_ITEM_LIST)
