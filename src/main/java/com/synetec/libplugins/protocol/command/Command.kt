/*
 * Base for every command: an open Message subclass that hands its message type straight to
 * Message.
 */
package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

open class Command(type: MessageType) : Message(type)
