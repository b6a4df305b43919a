package com.synetec.coreutils.dataflash.fields;

/**
 * Factory to be used when injecting records fields into this class to build Record fields from a
 * known structure.
 *
 * @param <T> the record type to build.
 */
public interface RecordFactory<T extends DataflashRecord> {
    /**
     * The creation method.
     *
     * @param fields the fields to build the object.
     *
     * @return the built object.
     */
    T createFromFields(final String fields[]);
}
