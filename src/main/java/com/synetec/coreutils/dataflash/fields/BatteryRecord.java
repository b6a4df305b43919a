/*
 * Wraps a Battery status as a BAT dataflash record with two columns, a timestamp and the battery
 * level. DFCREATOR rebuilds it from text, and serialize writes it back.
 */
package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.Battery;

import io.reactivex.Observable;

public class BatteryRecord extends DataflashRecord {

    /**
     * fields[0] becomes the time code, and fields[1] must parse as an int, or Integer.parseInt
     * throws NumberFormatException.
     */
    public static final RecordFactory<BatteryRecord> DFCREATOR = (String[] fields) ->
            (BatteryRecord) new BatteryRecord(new Battery(Integer.parseInt(fields[1]))).setTimeCode(fields[0]);
    private final Battery battery;

    /**
     * Creates a battery record.
     *
     * @param battery battery's status.
     */
    public BatteryRecord(Battery battery) {

        this.battery = battery;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("BAT", "qB, TimeC, Val");
    }

    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        // Emits exactly two strings, matching the two type characters in "qB".
        return Observable.just(timestampProvider.nextTimestamp(),
                battery.getBatteryLevel()
        ).map(String::valueOf);
    }

}
