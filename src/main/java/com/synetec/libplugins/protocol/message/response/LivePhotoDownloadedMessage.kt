package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * @property fileName remote file name in case of success
 * @property errorDescriptor contains title and description (through [DialogPresenter])
 */
data class LivePhotoDownloadedMessage(
        val fileName: String,
        val errorDescriptor: ErrorDescriptor = ErrorDescriptor()
) : ResponseMessage(MessageType.LIVE_PHOTO_DOWNLOADED), Consumable
