package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

import java.io.File

/**
 * Enables live preview using the given working directory.
 */
data class EnableLivePreviewCommand(val workDir: File) : Command(MessageType.ENABLE_LIVE_PREVIEW)
