package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Stops the live preview
 */
class DisableLivePreviewCommand : Command(MessageType.DISABLE_LIVE_PREVIEW)
