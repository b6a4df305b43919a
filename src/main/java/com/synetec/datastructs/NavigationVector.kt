/*
 * Mutable five-axis control vector; Java callers may omit throttle, which defaults to 0.0.
 */
package com.synetec.datastructs

data class NavigationVector @JvmOverloads constructor(var yaw: Double, var pitch: Double, var roll: Double, var gaz: Double, var throttle: Double = 0.0)
