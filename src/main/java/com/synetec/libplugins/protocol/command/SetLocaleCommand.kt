package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

import java.util.Locale

/**
 * Sets the current application locale
 */
data class SetLocaleCommand(val locale: Locale) : Command(MessageType.SET_LOCALE)
