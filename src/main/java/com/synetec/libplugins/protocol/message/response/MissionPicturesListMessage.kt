package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.Attitude
import com.synetec.datastructs.ErrorDescriptor
import com.synetec.datastructs.Position
import com.synetec.datastructs.Velocity
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/** Message sent to clients containing planned capture list picture descriptors */
data class MissionPicturesListMessage @JvmOverloads constructor(
    val pictures: List<PictureDescriptor>,
    val errorDescriptor: ErrorDescriptor = ErrorDescriptor()
) : ResponseMessage(MessageType.MISSION_PICTURES_LIST),
    Consumable {

    /**
     * Class to encapsulate attributes of a single picture file.
     */
    class PictureDescriptor(
        var fileName: String,
        var identifier: String,
        var timeStamp: Long,
        var position: Position = Position(0.0,0.0),
        var attitude: Attitude = Attitude(0.0,0.0,0.0),
        var vehicleAttitude: Attitude = Attitude(0.0,0.0,0.0),
        var velocity: Velocity = Velocity(0.0,0.0,0.0)
    )

}
