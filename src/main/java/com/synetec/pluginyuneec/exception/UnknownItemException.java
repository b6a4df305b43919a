/*
 * Runtime error for a MissionItemType; its message is "Unknown item: " plus the constant's name().
 */
package com.synetec.pluginyuneec.exception;

import com.synetec.datastructs.mission.MissionItemType;

public class UnknownItemException extends RuntimeException {

    public UnknownItemException(MissionItemType type) {
        super("Unknown item: " + type.name());
    }
}
