/*
 * Data command carrying one approach sector under the set-approach-sector message type, compared
 * by value.
 */
package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.ApproachSector
import com.synetec.libplugins.protocol.MessageType

data class SetApproachSectorCommand(val approachSector: ApproachSector) : Command(MessageType.SET_APPROACH_SECTOR)
