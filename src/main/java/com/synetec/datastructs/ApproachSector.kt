package com.synetec.datastructs

/**
 * An [ApproachSector] represents valid area for the pilot to take over control of the mission.
 *
 * @param landingPosition
 *   [Position] at which the takeover safety reach is centered.
 * @param bearing
 *   The bearing of the sector is the angle between true U-axis (true north) and the
 *   axis of symmetry of the sector, measured clockwise (belongs to interval [0,360] degrees).
 * @param radius
 *   The distance from the landing position the pilot should at most be, measured horizontally
 *   at `startAltitude`.
 * @param acceptanceAngle
 *   The azimuthal angle measured at the sector center, between axis of symmetry and the sector border.
 *   E.g., 45 degrees means the sector aperture is 90 i.e. +-45 degrees from the bearing.
 * @param startAltitude
 *   Height at which the pilot should be for takeover before the vehicle is considered
 *   to be landing.
 */
data class ApproachSector(
        val landingPosition: Position,
        val bearing: Double,
        val radius: Double,
        val startAltitude: Double,
        val acceptanceAngle: Double
)
