/*
 * Abstract base for drone state messages; each subclass passes its own MessageType up to Message.
 */
package com.synetec.libplugins.protocol.message

import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType

abstract class DroneStateMessage(type: MessageType) : Message(type)
