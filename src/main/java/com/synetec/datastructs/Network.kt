/*
 * Immutable record of pending network state, a country, and its automatic flag.
 */
package com.synetec.datastructs

data class Network(val isNetworkPending: Boolean, val country: String, val isCountryAutomatic: Boolean)
