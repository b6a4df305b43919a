package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.fields.DataflashRecord;

import io.reactivex.Flowable;

import java.io.Closeable;

/**
 * This interface represents DataFlash reader.
 */
public interface DataFlashReader extends Closeable {
    /**
     * Reads messages as default DataflashRecord objects.
     *
     * @return a reactive stream of messages or subclasses.
     */
    Flowable<DataflashRecord> read();

    /**
     * Reads messages of a specific type, filtering out other messages.
     *
     * @param type type to read
     * @return a reactive stream of specific messages.
     */
    <T extends DataflashRecord> Flowable<T> readAs(Class<T> type);
}
