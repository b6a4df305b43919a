package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Stops the drone's live video
 */
class DisableVideoCommand : Command(MessageType.DISABLE_VIDEO)
