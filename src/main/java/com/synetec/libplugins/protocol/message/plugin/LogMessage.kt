package com.synetec.libplugins.protocol.message.plugin

import com.synetec.coreutils.log.LogLevel
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.PluginMessage

/**
 * @property level severity
 * @property pluginName name of this plugin
 * @property timestamp time in millis since epoch the message was logged on
 * @property className class name this message was emitted in
 * @property thread name of the thread this message was emitted on
 * @property message the log message itself
 */
data class LogMessage(
        val level: LogLevel,
        val pluginName: String,
        val timestamp: Long,
        val className: String,
        val thread: String,
        val message: String) : PluginMessage(MessageType.LOG), Consumable
