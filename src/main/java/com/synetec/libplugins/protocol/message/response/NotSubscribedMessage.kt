package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/** Message sent to clients that send a command before they subscribed */
class NotSubscribedMessage : ResponseMessage(MessageType.NOT_SUBSCRIBED), Consumable
