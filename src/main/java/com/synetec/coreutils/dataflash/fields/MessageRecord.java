package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;

import io.reactivex.Observable;

public class MessageRecord extends DataflashRecord {

    /**
     * Column 1 is taken as the message text unchanged, and column 0 as the time code.
     */
    public static final RecordFactory<MessageRecord> DFCREATOR = (String[] fields) ->
            (MessageRecord) new MessageRecord(fields[1]).setTimeCode(fields[0]);

    private final String message;

    /**
     * Creates a message record.
     *
     * @param message free text message to append to the dataflash.
     */
    public MessageRecord(String message) {

        this.message = message;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("MSG", "qZ, TimeC, Message");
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
        // The whole message goes into one column after the timestamp, matching the two type
        // characters in describeFormat().
        return Observable.just(timestampProvider.nextTimestamp(),
                message
        ).map(String::valueOf);
    }

}
