package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.MissionMode
import com.synetec.libplugins.protocol.MessageType

import java.io.File

/**
 * Starts mission
 */
data class StartMissionCommand(val missionDir: File, val missionMode: MissionMode) : Command(MessageType.START_MISSION)
