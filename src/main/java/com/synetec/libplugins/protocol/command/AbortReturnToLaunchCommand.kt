package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Stops the drone going back to its launch point
 */
class AbortReturnToLaunchCommand : Command(MessageType.ABORT_RETURN_TO_LAUNCH)
