/*
 * Abstract base for response messages; subclasses supply the MessageType handed to Message.
 */
package com.synetec.libplugins.protocol.message

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

abstract class ResponseMessage(type: MessageType) : Message(type)
