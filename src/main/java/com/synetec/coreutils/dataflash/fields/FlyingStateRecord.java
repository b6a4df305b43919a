package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.states.FlyingStateType;

import io.reactivex.Observable;

public class FlyingStateRecord extends DataflashRecord {

    /**
     * valueOf needs the exact constant name and throws IllegalArgumentException otherwise. The
     * text serialize writes for the state must match that name to read back.
     */
    public static final RecordFactory<FlyingStateRecord> DFCREATOR = (String[] fields) ->
            (FlyingStateRecord) new FlyingStateRecord(FlyingStateType.valueOf(fields[1])).setTimeCode(fields[0]);
    private FlyingStateType flyingState;

    /**
     * Creates an FlyingStateRecord.
     *
     * @param flyingState what is the current flying state.
     */
    public FlyingStateRecord(FlyingStateType flyingState) {

        this.flyingState = flyingState;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("FLST", "qZ, TimeC, FlyingState");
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
        // The state goes into a single text column after the timestamp, the column the factory
        // parses.
        return Observable.just(timestampProvider.nextTimestamp(),
                flyingState
        ).map(String::valueOf);
    }

}
