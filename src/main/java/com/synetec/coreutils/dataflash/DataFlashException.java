package com.synetec.coreutils.dataflash;

/**
 * Reports a DataFlash entry that cannot be read, such as a bad number or missing fields.
 */
public class DataFlashException extends Exception {
    public DataFlashException(RuntimeException cause) {
        super(cause);
    }
}
