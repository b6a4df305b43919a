/*
 * Sends clients the current video width and height as a consumable VIDEO_PARAMETERS response,
 * exposed as one VideoParameters value.
 */
package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.video.VideoParameters
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/** Message sent to clients containing current video parameters */
data class VideoParametersMessage(
    private val width: Int,
    private val height: Int
) : ResponseMessage(MessageType.VIDEO_PARAMETERS),
    Consumable {

    /**
     * Built once from width and height at construction; as a body property it is left out of the
     * generated equals, hashCode and toString.
     */
    val parameters: VideoParameters = VideoParameters(width, height)
}
