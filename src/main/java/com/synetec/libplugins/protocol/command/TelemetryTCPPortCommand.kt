package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Asks the plugin for the TCP port it publishes telemetry on
 */
class TelemetryTCPPortCommand : Command(MessageType.TELEMETRY_TCP_PORT)
