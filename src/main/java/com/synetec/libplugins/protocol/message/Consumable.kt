package com.synetec.libplugins.protocol.message

/**
 * Marks the messages a host consumes, so that it can observe them by type.
 */
interface Consumable
