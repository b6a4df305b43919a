package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Asks the plugin to send the current drone state again
 */
class BroadcastCommand : Command(MessageType.BROADCAST)
