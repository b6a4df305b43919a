package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

import java.io.File

/**
 * Fetches mission pictures for the given mission directory
 */
data class FetchMissionPicturesCommand(val missionDir: File) : Command(MessageType.FETCH_MISSION_PICTURES)
