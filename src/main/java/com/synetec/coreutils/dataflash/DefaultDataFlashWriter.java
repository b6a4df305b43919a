/*
 * Adapts DataflashRecord events to DataFlashStreamWriter. Each event is serialized with a
 * millisecond-clock timestamp source, collected into a string array and passed with the event's
 * format name to writeRecord. The constructor declares FMT first, so FMT gets id 1 ahead of any
 * format the factory adds. write and close lock on the stream writer so lines from concurrent
 * callers don't interleave.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.fields.DataflashRecord;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DefaultDataFlashWriter implements DataFlashEventWriter {
    private static final Logger logger = LoggerFactory.getLogger(DefaultDataFlashWriter.class);

    private final DataFlashStreamWriter streamWriter;

    /**
     * Returns the current wall-clock time in epoch milliseconds as a decimal string.
     */
    private TimestampProvider timestamps = new TimestampProvider() {
        @Override
        public String nextTimestamp() {
            return String.valueOf(System.currentTimeMillis());
        }
    };

    DefaultDataFlashWriter() {
        streamWriter = new DataFlashStreamWriter();
        declareFormat(new FormatRecord("FMT", "BBnNZ, Type, Length, Name, Format, Columns"));
    }

    public void write(DataflashRecord event) {
        try {
            WriteContext context = new WriteContext();

            // blockingGet waits for the record's serialized values to complete; an error raised
            // there is rethrown unchecked and not caught by the IOException handler below.
            String[] data = event.serialize(timestamps)
                    .toList()
                    .compose(new ToArrayTransformer())
                    .blockingGet();
            String eventType = event.describe().getName();

            synchronized (streamWriter) {
                streamWriter.writeRecord(eventType, data);
            }
        } catch (IOException e) {
            logger.error("Error writing dataflash.", e);
        }
    }

    public void close() throws IOException {
        synchronized (streamWriter) {
            streamWriter.close();
        }
    }


    void declareFormat(FormatRecord format) {
        streamWriter.declareFormat(format);
    }

    void attach(OutputStream stream) throws IOException {
        streamWriter.open(stream);
    }
}
