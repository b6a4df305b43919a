/*
 * Turns an input stream of text lines into Records. Each subscription to read wraps the stream in
 * a BufferedReader, then tries every line first as a FMT line and then as a data line. It emits
 * the records until the stream ends or the subscriber cancels. The reader is closed at the end,
 * which also closes the stream, and closed is set. A source therefore supports one read; a later
 * subscription fails with EndOfDataException.
 */
package com.synetec.coreutils.dataflash;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A StreamRecordSource reads bytes from a java.io.InputStream and interprets them as DataFlash records.
 */
class StreamRecordSource implements RecordSource {

    private final static Logger logger = LoggerFactory.getLogger(StreamRecordSource.class);

    private InputStream stream;
    private boolean closed;

    StreamRecordSource(InputStream stream) {
        this.stream = stream;
    }

    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    @Override
    public Flowable<Record> read() {
        return Flowable.create(new FlowableOnSubscribe<Record>() {
            @Override
            public void subscribe(FlowableEmitter<Record> emitter) throws Exception {
                // A throw inside Flowable.create's callback reaches the subscriber as onError, so
                // a second read fails rather than completing empty.
                if (closed) throw new EndOfDataException("Input stream closed");
                if (stream == null) {
                    emitter.onComplete();
                    return;
                }

                // try-with-resources closes the reader, and so the stream, on completion,
                // cancellation or error alike.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                    while (true) {
                        // Stops when cancelled; end of input ends the loop through
                        // EndOfDataException.
                        if (emitter.isCancelled()) break;
                        Record record = readRecord(reader);
                        emitter.onNext(record);
                    }
                } catch (EndOfDataException | RejectedExecutionException e) {
                    logger.debug("Error reading dataflash {}", e.toString());
                    // Only the end of data completes; a read error reaches the subscriber.
                    if (!emitter.isCancelled()) {
                        emitter.onComplete();
                    }
                } finally {
                    closed = true;
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Lines that match neither pattern are skipped. A read waits for input until the stream ends,
     * which ends the read as end of data.
     */
    private Record readRecord(BufferedReader reader) throws EndOfDataException, IOException {
        String line;
        while ((line = reader.readLine()) != null) {

            // FMT is tried first because a FMT line also matches the data pattern, which accepts
            // FMT as a name.
            Record record = parseFormat(line);
            if (record == null) {
                record = parseData(line);
            }
            if (record != null) {
                return record;
            }
        }
        throw new EndOfDataException();
    }

    private Record parseFormat(String line) {
        // For "FMT, 128, 89, GPS, BIHB, Status" the name is GPS and the fields are "BIHB, Status";
        // the id and length columns are parsed but discarded.
        Pattern pattern = Pattern.compile("^(FMT)\\,\\s*([0-9]{1,3})\\,\\s*([0-9]{1,3})\\,\\s*([A-Z0-9]{1,4})\\,\\s*(.*)$");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find() && matcher.groupCount() == 5) {
            return new FormatRecord(matcher.group(4), matcher.group(5));
        }
        return null;
    }

    private Record parseData(String line) {
        // A name of one to four uppercase letters or digits, then a comma: "PARM, FORMAT_VERSION,
        // 3" gives name PARM and fields "FORMAT_VERSION, 3". Lines with lowercase names or no
        // comma match neither pattern and are skipped.
        Pattern pattern = Pattern.compile("^([A-Z0-9]{1,4})\\,\\s*(.*)$");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find() && matcher.groupCount() == 2) {
            return new DataRecord(matcher.group(1), matcher.group(2));
        }
        return null;
    }

    /**
     * Checked exception used as the end-of-data signal; read turns it into completion.
     */
    static class EndOfDataException extends Exception {
        EndOfDataException() {
            super("EOF/EOS in DataFlash read");
        }

        EndOfDataException(String message) {
            super(message);
        }
    }
}
