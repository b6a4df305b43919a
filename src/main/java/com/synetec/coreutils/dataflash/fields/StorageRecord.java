/*
 * Logs a DroneStorage snapshot as an STRG dataflash record: availability, free space in MB, and an
 * error code with its message. DFCREATOR rebuilds the DroneStorage and its ErrorDescriptor from
 * text fields, and serialize writes the five columns in the order describeFormat lists them.
 */
package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.DroneStorage;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.ErrorDescriptor.ErrorCode;

import io.reactivex.Observable;

public class StorageRecord extends DataflashRecord {

    public static final RecordFactory<StorageRecord> DFCREATOR = (String[] fields) -> {
        ErrorDescriptor errorDescriptor;
        // fields[3] must be the exact name of an ErrorCode constant, or valueOf throws
        // IllegalArgumentException.
        ErrorCode errorCode = ErrorCode.valueOf(fields[3]);

        // Only a real error reads fields[4] as its message. For NO_ERROR the default descriptor is
        // used, so a four-element array is enough.
        if (ErrorCode.NO_ERROR != errorCode) {
            errorDescriptor = new ErrorDescriptor(errorCode, fields[4]);
        } else {
            errorDescriptor = new ErrorDescriptor();
        }

        DroneStorage storage = new DroneStorage(
                DroneStorage.Availability.valueOf(fields[1]),
                Integer.parseInt(fields[2]),
                errorDescriptor);

        // Unlike most factories here, this one never calls setTimeCode, so getTimeCode returns
        // null for a parsed record.
        return new StorageRecord(storage);
    };
    private final DroneStorage storage;

    /**
     * Create a StorageRecord
     *
     * @param storage the storage state to register in the record.
     */
    public StorageRecord(DroneStorage storage) {
        this.storage = storage;
    }

    /**
     * Describe the format of this record.
     *
     * @return description of this record.
     */
    public static FormatRecord describeFormat() {
        return new FormatRecord("STRG",
                "qZNZZ, TimeC, Availability, FreeStorageMB, ErrorCode, ErrorString");
    }

    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        String productMessage = storage.getErrorDescriptor().getProductMessage();

        return Observable.just(timestampProvider.nextTimestamp(),
            storage.getAvailability(),
            storage.getAvailableStorageMB(),
            storage.getErrorDescriptor().getErrorCode(),
            productMessage).map(String::valueOf);
    }
}
