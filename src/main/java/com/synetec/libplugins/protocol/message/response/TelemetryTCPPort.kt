package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/** Message sent to clients to let them know the TCP port to be used when receiving telemetry and attitude information */
data class TelemetryTCPPort(val port: Int) : ResponseMessage(MessageType.TELEMETRY_TCP_PORT), Consumable
