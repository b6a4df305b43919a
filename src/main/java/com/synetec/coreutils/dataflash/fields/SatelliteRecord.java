package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.Satellites;

import io.reactivex.Observable;

public class SatelliteRecord extends DataflashRecord {

    /**
     * Column 1 must be integer text, or parseInt throws NumberFormatException. Column 0 is kept as
     * the time code.
     */
    public static final RecordFactory<SatelliteRecord> DFCREATOR = (String[] fields) ->
            (SatelliteRecord) new SatelliteRecord(new Satellites(Integer.parseInt(fields[1])))
                    .setTimeCode(fields[0]);
    private final Satellites satellites;

    /**
     * Creates a satellites record.
     *
     * @param satellites number of satellite in view.
     */
    public SatelliteRecord(Satellites satellites) {
        this.satellites = satellites;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("SAT", "qB, TimeC, NSats");
    }

    /**
     * Ask the format class to describe the format of that record.
     *
     * @return the record format description.
     */
    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    /**
     * Serialize the record fields into a list ready to be injected into a dataflash record.
     *
     * @param timestampProvider the timestamp provider servicing the numerical time ID.
     *
     * @return list of serialized fields.
     */
    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        // Two values in column order: the timestamp, then the count from getCount(). The factory
        // reads the count back from column 1.
        return Observable.just(timestampProvider.nextTimestamp(),
                satellites.getCount()
        ).map(String::valueOf);
    }
}
