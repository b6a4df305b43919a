package com.synetec.pluginyuneec.mission;

/**
 * The drone's raw mission progress: the index of the mission item it reached and the number of
 * items sent. WaypointLut maps these to the mission's waypoints.
 */
public class MissionProgress {
    private final int current;
    private final int total;

    public MissionProgress(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
