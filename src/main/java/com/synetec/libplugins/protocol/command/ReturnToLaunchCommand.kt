package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Sends the drone back to its launch point
 */
class ReturnToLaunchCommand : Command(MessageType.RETURN_TO_LAUNCH)
