package com.synetec.datastructs.mission

import java.util.EnumSet

/**
 * Base class for the items of a [Mission].
 */
abstract class MissionItem(val type: MissionItemType) {
    /**
     * Starts empty for each item and is outside subclasses' equals and hashCode.
     */
    var properties: EnumSet<PropertyFlag> = EnumSet.noneOf(PropertyFlag::class.java)

    enum class PropertyFlag {
        BEGIN_CAPTURE,
        END_CAPTURE,
    }
}
