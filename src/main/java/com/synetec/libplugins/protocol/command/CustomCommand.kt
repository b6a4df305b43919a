package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Sends arbitrary payload to plugin
 */
data class CustomCommand(val payload: String) : Command(MessageType.CUSTOM_COMMAND)
