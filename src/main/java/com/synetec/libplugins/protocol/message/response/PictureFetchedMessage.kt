package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

import java.io.File

/**
 * Message sent to clients indicating that single picture has been fetched.
 * It can have a [pictureFile], and information about position in the list of
 * all pictures to be fetched
 */
data class PictureFetchedMessage(
    val pictureFile: File,
    val totalPictures: Int,
    val index: Int
) : ResponseMessage(MessageType.MISSION_PICTURE_FETCHED), Consumable {

}
