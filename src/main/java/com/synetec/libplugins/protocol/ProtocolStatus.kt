package com.synetec.libplugins.protocol

object ProtocolStatus {
    /**
     * Protocol version code.
     */
    @JvmStatic
    val PROTOCOL_VERSION_CODE = 17
}
