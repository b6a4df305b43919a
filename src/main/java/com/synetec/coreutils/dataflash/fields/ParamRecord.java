package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;

import io.reactivex.Observable;

public class ParamRecord extends DataflashRecord {

    /**
     * Column 0 is the timestamp that serialize writes, kept as text in the time code. Fewer than
     * three columns makes the array index throw.
     */
    public static final RecordFactory<ParamRecord> DFCREATOR = (String[] fields) ->
            (ParamRecord) new ParamRecord(fields[1], fields[2]).setTimeCode(fields[0]);
    private String key;
    private String value;

    /**
     * Initialize the param record.
     *
     * @param key   the parameter's key.
     * @param value the parameter's value.
     */
    public ParamRecord(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        // Three values in the order of the TimeC, Key and Value columns, matching the three type
        // characters in describeFormat().
        return Observable.just(timestampProvider.nextTimestamp(),
                key,
                value).map(String::valueOf);
    }

    /**
     * Ask the format class to describe the format of that record.
     *
     * @return the record format description.
     */
    public static FormatRecord describeFormat() {
        return new FormatRecord("PARM", "qNZ, TimeC, Key, Value");
    }
}
