package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

import java.io.File

/**
 * List mission pictures available in the given mission directory
 */
data class ListMissionPicturesCommand(val missionDir: File) : Command(MessageType.LIST_MISSION_PICTURES)
