package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Opens the drone's live video stream
 */
class EnableVideoCommand : Command(MessageType.ENABLE_VIDEO)
