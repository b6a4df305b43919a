/*
 * Wraps a three-value connection state in a data class, so instances compare equal by state.
 */
package com.synetec.datastructs

data class ConnectionState(val state: State) {
    enum class State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }
}
