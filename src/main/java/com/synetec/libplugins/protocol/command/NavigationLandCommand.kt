package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Makes the drone land
 */
class NavigationLandCommand : Command(MessageType.NAVIGATION_LANDING)
