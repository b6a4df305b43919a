/*
 * Exposes a fixed list of strings as a dataflash record. describe returns one format built at
 * construction, and serialize emits the strings in array order, ignoring the timestamp provider.
 * Instances come only from Factory.create.
 */
package com.synetec.coreutils.dataflash.fields

import com.synetec.coreutils.dataflash.FormatRecord
import com.synetec.coreutils.dataflash.TimestampProvider
import io.reactivex.Observable

class StringArrayField private constructor(private val id: String,
                                           private val fields: Array<String>) :
    DataflashRecord() {
    /**
     * One Z per entry, so three strings give ZZZ.
     */
    private val header = FormatRecord(
        "N/A",
        "Z".repeat(fields.size)
    )

    companion object Factory {
        fun create(id: String, fields: Array<String>): StringArrayField =
            StringArrayField(id, fields)
    }

    override fun describe(): FormatRecord {
        return header
    }

    override fun serialize(timestampProvider: TimestampProvider): Observable<String> {
        return Observable.fromArray(*fields)
    }

}
