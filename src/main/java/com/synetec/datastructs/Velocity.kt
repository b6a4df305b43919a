/*
 * Velocity components with their Euclidean magnitude, computed in Double and narrowed to Float.
 */
package com.synetec.datastructs

data class Velocity(val vx: Double, val vy: Double, val vz: Double) {

    fun getSpeed(): Float = Math.sqrt(vx * vx + vy * vy + vz * vz).toFloat()

}
