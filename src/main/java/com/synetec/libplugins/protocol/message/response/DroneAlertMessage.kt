package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * @property errorDescriptor title, description, severity and optional resolution in form of dialog buttons
 */
data class DroneAlertMessage(val errorDescriptor: ErrorDescriptor) : ResponseMessage(MessageType.DRONE_ALERT), Consumable
