package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;

import io.reactivex.Observable;

public class StorageLocationRecord extends DataflashRecord {

    /**
     * Column 1 becomes the storage location as given, and no other column is read.
     */
    public static final RecordFactory<StorageLocationRecord> DFCREATOR = (String[] fields) ->
            new StorageLocationRecord(fields[1]);
    private final String storageLocation;

    /**
     * Creates an StorageLocationRecord.
     *
     * @param storageLocation the storage location.
     */
    public StorageLocationRecord(String storageLocation) {
        this.storageLocation = storageLocation;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("STLO", "qZ, TimeC, StorageLocation");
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
        // Timestamp then location, matching the two type characters in describeFormat(). The
        // factory reads the location from column 1.
        return Observable.just(timestampProvider.nextTimestamp(),
                storageLocation).map(String::valueOf);
    }
}
