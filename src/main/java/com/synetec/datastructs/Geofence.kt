/*
 * Describes a geofence: an enable flag plus optional maximum distance and altitude bounds.
 */
package com.synetec.datastructs

data class Geofence(val isEnable: Boolean, val distanceMax: Float?, val altitudeMin: Float?, val altitudeMax: Float?)
