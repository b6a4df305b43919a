package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Emergency stop of the drone's navigation
 */
class NavigationEmergencyCommand : Command(MessageType.NAVIGATION_EMERGENCY)
