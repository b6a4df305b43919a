/*
 * Data command wrapping one navigation vector under the navigation-vector message type; equality
 * follows the vector.
 */
package com.synetec.libplugins.protocol.command

import com.synetec.datastructs.NavigationVector
import com.synetec.libplugins.protocol.MessageType

data class NavigationVectorCommand(val navigationVector: NavigationVector) : Command(MessageType.NAVIGATION_VECTOR)
