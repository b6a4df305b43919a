package com.synetec.pluginyuneec.mission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lookup table that translates waypoint indices reported by the drone into mission waypoint
 * indices. Indices outside the table are clamped to its first or last entry.
 */
public class WaypointLut {
    private static final Logger logger = LoggerFactory.getLogger(WaypointLut.class);

    private final List<Integer> values = new ArrayList<>();

    public void add(Integer value) {
        values.add(value);
    }

    public void addCopies(int numOfCopies, Integer content) {
        values.addAll(Collections.nCopies(numOfCopies, content));
    }

    /**
     * Out-of-range indices are logged, then clamped: with 5 entries, 7 reads entry 4 and -2 reads
     * entry 0. An empty table still throws.
     */
    public int get(int droneIndex) {
        if (droneIndex < 0 || droneIndex >= values.size()) {
            logger.warn("Yuneec waypoint index of {} is unexpected; LUT is {} elements long.",
                    droneIndex,
                    values.size());
        }
        int constrainedIndex = Math.max(0, Math.min(values.size() - 1, droneIndex));
        return values.get(constrainedIndex);
    }

    /**
     * Same effect as add, taking a primitive.
     */
    public void append(int value) {
        values.add(value);
    }

    /**
     * Throws on an empty table.
     */
    public int last() {
        return values.get(values.size() - 1);
    }
}
