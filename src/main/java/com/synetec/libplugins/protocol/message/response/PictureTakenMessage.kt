package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.Attitude
import com.synetec.datastructs.ErrorDescriptor
import com.synetec.datastructs.Position
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * Message sent to clients indicating that a picture has been taken.
 * It can have a [pictureIdentifier], [position], [attitude], [timeStamp] attached that indicates the picture info
 * It can have an error attached that will indicate the result of the operation
 */
data class PictureTakenMessage(
    val errorDescriptor: ErrorDescriptor = ErrorDescriptor()
) : ResponseMessage(MessageType.PICTURE_TAKEN),
    Consumable {

    /**
     * These fields are outside the primary constructor, so equals, hashCode, toString and copy
     * ignore them, and a copy loses them.
     */
    var pictureIdentifier: String? = null
        private set

    var position: Position? = null
        private set

    var attitude: Attitude? = null
        private set

    var timeStamp: Long? = null
        private set

    /**
     * Fills all four picture fields and keeps the default error descriptor, while the primary
     * constructor leaves them all null.
     */
    constructor(
        pictureIdentifier: String,
        position: Position,
        attitude: Attitude,
        timeStamp: Long
    ) : this() {
        this.pictureIdentifier = pictureIdentifier
        this.position = position
        this.attitude = attitude
        this.timeStamp = timeStamp
    }

    /** True if the message has a picture identifier */
    fun hasPictureName(): Boolean = pictureIdentifier != null

    /** True if the message has an attached [ErrorDescriptor] */
    fun hasError(): Boolean = errorDescriptor.hasError()
}
