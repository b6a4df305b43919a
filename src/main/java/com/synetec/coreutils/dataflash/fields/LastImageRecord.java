package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;

import io.reactivex.Observable;

public class LastImageRecord extends DataflashRecord {

    /**
     * Column 1 is taken as the image id unchanged. Unlike CameraRecord, no null replacement is
     * applied.
     */
    public static final RecordFactory<LastImageRecord> DFCREATOR = (String[] fields) ->
            (LastImageRecord) new LastImageRecord(fields[1]).setTimeCode(fields[0]);

    private final String lastImageId;

    /**
     * Creates an LastImageRecord.
     *
     * @param lastImageId identifier of the last image.
     */
    public LastImageRecord(String lastImageId) {
        this.lastImageId = lastImageId;
    }

    public String getLastImageId() {
        return lastImageId;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("SDC", "qZ, TimeC, LastImageID");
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
        // Timestamp then id. The number of values must stay equal to the two type characters in
        // describeFormat().
        return Observable.just(timestampProvider.nextTimestamp(),
                lastImageId
        ).map(String::valueOf);
    }

}
