package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Ends the connection of the plugin to the drone
 */
class DisconnectCommand : Command(MessageType.DISCONNECT)
