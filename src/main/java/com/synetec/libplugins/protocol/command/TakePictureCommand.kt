package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Takes a picture with the drone's camera
 */
class TakePictureCommand : Command(MessageType.TAKE_PICTURE)
