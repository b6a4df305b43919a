package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/** Message sent to clients to indicate some event has occurred in the plugin */
data class PluginEventMessage(
    /** A String describing what event has occurred */
    val eventName: String
) : ResponseMessage(MessageType.PLUGIN_EVENT), Consumable
