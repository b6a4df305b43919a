package com.synetec.pluginyuneec;

/**
 * Simple class to keep the number of mission items executed and the total.
 */
public class MissionProgress {
    private int current;
    private int total;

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
