/*
 * Data command naming a plugin event by string, under the plugin-event message type.
 */
package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

data class PluginEventCommand(val eventName: String) : Command(MessageType.PLUGIN_EVENT)
