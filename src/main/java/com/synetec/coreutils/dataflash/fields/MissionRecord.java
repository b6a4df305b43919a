package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;

import io.reactivex.Observable;

public class MissionRecord extends DataflashRecord {

    /**
     * Column 1 is the mission type as text and column 2 the rejection radius. A non-numeric radius
     * throws NumberFormatException.
     */
    public static final RecordFactory<MissionRecord> DFCREATOR = (String[] fields) ->
            (MissionRecord) new MissionRecord(fields[1], Double.parseDouble(fields[2])).setTimeCode(fields[0]);
    private final String missionType;
    private final double rejectionRadius;

    /**
     * Creates a mission record.
     *
     * @param missionType     type of mission that is embedded in the data flash.
     * @param rejectionRadius rejection radius value to store.
     */
    public MissionRecord(String missionType, double rejectionRadius) {
        this.missionType = missionType;
        this.rejectionRadius = rejectionRadius;
    }

    public static FormatRecord describeFormat() {
        // Three type characters for timestamp, mission type and radius.
        return new FormatRecord("MIP", "qNf, TimeC, MissionType, RejectionRadius");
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
        // Same order the factory reads: type in column 1, radius in column 2.
        return Observable.just(timestampProvider.nextTimestamp(),
                missionType,
                rejectionRadius
        ).map(String::valueOf);
    }
}
