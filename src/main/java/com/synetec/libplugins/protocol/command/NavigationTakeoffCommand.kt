package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Makes the drone take off
 */
class NavigationTakeoffCommand : Command(MessageType.NAVIGATION_TAKEOFF)
