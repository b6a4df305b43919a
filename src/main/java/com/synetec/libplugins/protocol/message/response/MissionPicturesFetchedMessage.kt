package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * @property isSuccess true if pictures for Mission were fetched successfully, false otherwise.
 * @property errorDescriptor Empty or the error description if something went wrong
 */
data class MissionPicturesFetchedMessage @JvmOverloads constructor(
        val isSuccess: Boolean,
        val errorDescriptor: ErrorDescriptor = ErrorDescriptor()
) : ResponseMessage(MessageType.MISSION_PICTURES_FETCHED), Consumable
