/*
 * Immutable coordinate record; Java overloads let altitude and aslReference default to 0.0.
 */
package com.synetec.datastructs

data class Position @JvmOverloads constructor(val latitude: Double, val longitude: Double, val altitude: Double = 0.0, val aslReference: Double = 0.0)
