/*
 * Records a gimbal Attitude together with its three per-axis validity flags as a GIM dataflash
 * record. DFCREATOR parses it from text, and serialize writes the seven columns named in
 * describeFormat, timestamp first.
 */
package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.Attitude;

import io.reactivex.Observable;

public class GimbalRecord extends DataflashRecord {

    /**
     * fields[1] to fields[3] are parsed as doubles and fields[4] to fields[6] as booleans.
     * Boolean.parseBoolean never throws and yields true only for "true" in any letter case, so "1"
     * or "yes" reads as false.
     */
    public static final RecordFactory<GimbalRecord> DFCREATOR = (String[] fields) ->
            (GimbalRecord) new GimbalRecord(new Attitude(Double.parseDouble(fields[1]),
                    Double.parseDouble(fields[2]),
                    Double.parseDouble(fields[3]),
                    Boolean.parseBoolean(fields[4]),
                    Boolean.parseBoolean(fields[5]),
                    Boolean.parseBoolean(fields[6])
            )).setTimeCode(fields[0]);

    private final Attitude attitude;

    /**
     * Creates a Gimbal record.
     *
     * @param attitude the attitude of the gimbal.
     */
    public GimbalRecord(Attitude attitude) {
        this.attitude = attitude;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("GIM",
                "qfffnnn, TimeC, Yaw, Pitch, Roll, YawIsValid, PitchIsValid, RollIsValid");
    }

    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        // Seven values for the seven type characters of "qfffnnn"; each flag is written as "true"
        // or "false".
        return Observable.just(timestampProvider.nextTimestamp(),
                attitude.getYaw(),
                attitude.getPitch(),
                attitude.getRoll(),
                attitude.isYawValid(),
                attitude.isPitchValid(),
                attitude.isRollValid()).map(String::valueOf);
    }
}
