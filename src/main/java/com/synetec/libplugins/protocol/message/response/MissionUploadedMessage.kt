package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * Message sent to clients indicating that the mission has been uploaded
 * It can have an error attached that will indicate the result of the operation
 */
data class MissionUploadedMessage(
    val errorDescriptor: ErrorDescriptor = ErrorDescriptor()
) : ResponseMessage(MessageType.MISSION_UPLOADED), Consumable {

    /** True if the message has an attached [ErrorDescriptor] */
    fun hasError(): Boolean = errorDescriptor.hasError()
}
