package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * @property response success/failure
 */
data class CustomMessage(val response: String) : ResponseMessage(MessageType.CUSTOM_MESSAGE), Consumable
