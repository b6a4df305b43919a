package com.synetec.libplugins.protocol

import java.util.concurrent.atomic.AtomicInteger

/**
 * Base class for all messages passed between the remote plugin and its host.
 */
open class Message(val type: MessageType) {

    companion object {
        private val gSerialNumber = AtomicInteger()
    }
    /**
     * The atomic increment gives each message a distinct number starting at 1, even across
     * threads.
     */
    private val uuid: Int = gSerialNumber.incrementAndGet()
}
