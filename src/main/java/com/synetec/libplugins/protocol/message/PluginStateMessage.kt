/*
 * Consumable message of type PLUGIN_STATE that carries one of three plugin states: connected,
 * disconnected or not found.
 */
package com.synetec.libplugins.protocol.message

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

class PluginStateMessage(
    val pluginState: PluginState
) : Message(MessageType.PLUGIN_STATE), Consumable {

    enum class PluginState {
        CONNECTED,
        DISCONNECTED,
        NOT_FOUND,
    }

}
