package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;

import io.reactivex.Observable;

/**
 * Base of every log record type. describe() names the record and its columns, and serialize()
 * gives one value per column in the same order.
 */
public abstract class DataflashRecord {
    private String timeCode;

    /**
     * Builder method when creating the object.
     *
     * @param timeCode associated time code. Can be anything actually, epoch based, or unix
     *                 timestamp, or what ever really.
     *
     * @return itself.
     */
    public DataflashRecord setTimeCode(String timeCode) {
        // Returns this so the factories can chain it; they cast the result back to their own
        // subtype.
        this.timeCode = timeCode;
        return this;
    }

    /**
     * Get the field's defined time code, again, whatever that is.
     *
     * @return the timecode.
     */
    public String getTimeCode() {
        return timeCode;
    }

    public abstract FormatRecord describe();

    /**
     * Serialize the record fields into a list ready to be injected into a dataflash record.
     *
     * @param timestampProvider the timestamp provider servicing the numerical time ID.
     *
     * @return list of serialized fields.
     */
    public abstract Observable<String> serialize(TimestampProvider timestampProvider);

}
