package com.synetec.coreutils.dataflash;

import io.reactivex.Flowable;

import java.io.Closeable;

/**
 * This interface represents a DataFlash data source.
 */
public interface RecordSource extends Closeable {
    /**
     * Produces a reactive stream of DataFlash {@link Record}s.
     *
     * @return a reactive stream of DataFlash {@link Record}s.
     */
    Flowable<Record> read();
}
