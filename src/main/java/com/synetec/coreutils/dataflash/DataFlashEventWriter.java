package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.fields.DataflashRecord;

import java.io.Closeable;

/**
 * This interface represents a DataFlash writer.
 */
public interface DataFlashEventWriter extends Closeable {
    /**
     * Writes one event. The default writer logs I/O errors instead of throwing them.
     */
    void write(DataflashRecord event);
}
