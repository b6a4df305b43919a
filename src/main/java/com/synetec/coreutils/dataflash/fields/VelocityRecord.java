/*
 * Carries a Velocity sample as an SPD dataflash record made of a timestamp and three speed
 * components. DFCREATOR parses one from text fields, and serialize writes its columns back as
 * strings in the order describeFormat names them.
 */
package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.Velocity;

import io.reactivex.Observable;

public class VelocityRecord extends DataflashRecord {

    /**
     * fields[1] to fields[3] are parsed as floats, not doubles, and passed in order to the
     * Velocity constructor; fields[0] becomes the time code.
     */
    public static final RecordFactory<VelocityRecord> DFCREATOR = (String[] fields) ->
            (VelocityRecord) new VelocityRecord(new Velocity(Float.parseFloat(fields[1]),
                    Float.parseFloat(fields[2]),
                    Float.parseFloat(fields[3])
            )).setTimeCode(fields[0]);
    private final Velocity velocity;

    /**
     * Creates a velocity record.
     *
     * @param velocity drone's current velocity.
     */
    public VelocityRecord(Velocity velocity) {
        this.velocity = velocity;
    }

    public Velocity getVelocity() {
        return velocity;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("SPD", "qfff, TimeC, Vx, Vy, Vz");
    }

    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        // Emits Vx, Vy and Vz after the timestamp: four strings for the four characters of "qfff".
        return Observable.just(timestampProvider.nextTimestamp(),
                velocity.getVx(),
                velocity.getVy(),
                velocity.getVz()
        ).map(String::valueOf);
    }
}
