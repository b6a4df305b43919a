/*
 * Holds one Attitude sample as an ATT dataflash record. DFCREATOR rebuilds it from text fields,
 * and serialize writes it back as strings in the column order that describeFormat gives, with the
 * timestamp first.
 */
package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.Attitude;

import io.reactivex.Observable;

public class AttitudeRecord extends DataflashRecord {

    /**
     * fields[0] becomes the time code, and fields[1] to fields[3] are parsed as doubles and passed
     * in order to the Attitude constructor. The cast is needed because setTimeCode returns
     * DataflashRecord.
     */
    public static final RecordFactory<AttitudeRecord> DFCREATOR = (String[] fields) ->
            (AttitudeRecord) new AttitudeRecord(new Attitude(Double.parseDouble(fields[1]),
                    Double.parseDouble(fields[2]),
                    Double.parseDouble(fields[3])
            )).setTimeCode(fields[0]);
    private final Attitude attitude;

    /**
     * Creates an attitude record.
     *
     * @param attitude drone's actual attitude.
     */
    public AttitudeRecord(Attitude attitude) {
        this.attitude = attitude;
    }

    public Attitude getAttitude() {
        return attitude;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("ATT", "qfff, TimeC, Yaw, Pitch, Roll");
    }

    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        // nextTimestamp is called once, when serialize runs, and the stored time code is not
        // written.
        return Observable.just(timestampProvider.nextTimestamp(),
                attitude.getYaw(),
                attitude.getPitch(),
                attitude.getRoll()
        ).map(String::valueOf);
    }

}
