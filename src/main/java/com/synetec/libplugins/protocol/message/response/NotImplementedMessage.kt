package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/** Message sent to clients when the plugin does not handle the command they sent */
class NotImplementedMessage : ResponseMessage(MessageType.NOT_IMPLEMENTED), Consumable
