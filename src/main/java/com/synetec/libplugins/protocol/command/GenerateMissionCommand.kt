package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.mission.Mission
import com.synetec.libplugins.protocol.MessageType

/**
 * Generates mission from given parameters
 */
data class GenerateMissionCommand(val mission: Mission) : Command(MessageType.GENERATE_MISSION)
