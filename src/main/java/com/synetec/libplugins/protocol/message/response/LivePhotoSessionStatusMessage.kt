package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.ErrorDescriptor
import com.synetec.datastructs.livephoto.LivePhotoSessionStatus
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * @property livePhotoSessionStatus success/failure feedback for request to start/stop live photo session
 * @property errorDescriptor contains title, description and severity (through [DialogPresenter])
 */
data class LivePhotoSessionStatusMessage(
        val livePhotoSessionStatus: LivePhotoSessionStatus,
        val errorDescriptor: ErrorDescriptor = ErrorDescriptor()
) : ResponseMessage(MessageType.LIVE_PHOTO_SESSION_STATUS), Consumable
