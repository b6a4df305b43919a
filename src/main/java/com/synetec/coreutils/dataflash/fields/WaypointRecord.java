/*
 * Records a waypoint index and an active flag as a WPT dataflash record. DFCREATOR parses it from
 * text, and serialize writes it as three string columns.
 */
package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;

import io.reactivex.Observable;

public class WaypointRecord extends DataflashRecord {

    public static final RecordFactory<WaypointRecord> DFCREATOR = (String[] fields) -> {
        // A missing third field means inactive: {"t", "3"} gives index 3 and active false, while
        // {"t", "3", "TRUE"} gives active true. fields[0] is not read, so no time code is set.
        final boolean active = fields.length > 2 && Boolean.parseBoolean(fields[2]);
        return new WaypointRecord(Integer.parseInt(fields[1]), active);
    };
    private final int index;
    private final boolean active;

    /**
     * Create a WaypointRecord.
     *
     * @param index  index of waypoint in current mission.
     * @param active whether the waypoint is active.
     */
    public WaypointRecord(int index, boolean active) {
        this.index = index;
        this.active = active;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("WPT", "qhN, TimeC, Index, Active");
    }

    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        return Observable.just(timestampProvider.nextTimestamp(),
                index,
                active).map(String::valueOf);
    }
}
