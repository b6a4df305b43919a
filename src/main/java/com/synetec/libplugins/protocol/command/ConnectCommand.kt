package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Initiates connection of the plugin
 */
class ConnectCommand : Command(MessageType.CONNECT)
