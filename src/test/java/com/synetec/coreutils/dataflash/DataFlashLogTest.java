/*
 * Round-trips flight-log records through the DataFlash writer and reader, and checks how the
 * reader parses text logs. Records are compared through fields(), which serializes each record
 * with a fixed "T" time and puts its class name first. readData() reads a whole log from bytes and
 * drops the FMT declarations. Further tests feed hand-written lines for four cases: the legacy
 * FMT-declared CAM layout, the camera-log layout chosen by FORMAT_VERSION 2, waiting on a slow
 * stream, and read errors ending the stream.
 */
package com.synetec.coreutils.dataflash;

import static org.junit.Assert.assertEquals;

import com.synetec.coreutils.dataflash.fields.AttitudeRecord;
import com.synetec.coreutils.dataflash.fields.CameraRecord;
import com.synetec.coreutils.dataflash.fields.DataflashRecord;
import com.synetec.coreutils.dataflash.fields.GpsRecord;
import com.synetec.coreutils.dataflash.fields.LastImageRecord;
import com.synetec.coreutils.dataflash.fields.ParamRecord;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataFlashLogTest {

    /** Records carry no equals, so two records are equal when they serialize alike. */
    private static List<String> fields(DataflashRecord record) {
        // serialize gets a time supplier that always yields "T", so a record's own clock cannot
        // make two equal records differ; the emitted values are collected into a list.
        List<String> out = new ArrayList<>(record.serialize(() -> "T").toList().blockingGet());
        // The class name goes first so records of different types with the same values stay apart.
        out.add(0, record.getClass().getSimpleName());
        return out;
    }

    /** Reads every data record of the log, skipping the FMT declarations. */
    private static List<List<String>> readData(byte[] log) {
        List<List<String>> out = new ArrayList<>();
        for (DataflashRecord r : new DataFlashReaderFactory().open(new ByteArrayInputStream(log)).read()
                .blockingIterable()) {
            // FMT declarations describe columns rather than data, so they are left out of the
            // comparison.
            if (!(r instanceof DefaultDataFlashReader.FormatMessage)) out.add(fields(r));
        }
        return out;
    }

    @Test
    public void writtenLogReadsBackToEqualRecords() throws Exception {
        Attitude attitude = new Attitude(90.0, -2.5, 1.25);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataFlashEventWriter writer = new DataFlashWriterFactory().open(out);
        writer.write(new GpsRecord(new Position(45.5, 6.25, 30.0)));
        writer.write(new AttitudeRecord(attitude));
        // The ASL reference is only written into the absolute altitude column and is not read back.
        writer.write(new CameraRecord("IMG_1.JPG", 1500L, new Position(45.5, 6.25, 50.0, 400.0), attitude, true));
        writer.write(new LastImageRecord("IMG_1.JPG"));
        writer.close();

        // The writer opens the log with FORMAT_VERSION 3 and PLATFORM Android parameters ahead of
        // the records written here, so these lead the expected list.
        List<List<String>> expected = Arrays.asList(
                fields(new ParamRecord("FORMAT_VERSION", "3")),
                fields(new ParamRecord("PLATFORM", "Android")),
                fields(new GpsRecord(new Position(45.5, 6.25, 30.0))),
                fields(new AttitudeRecord(attitude)),
                fields(new CameraRecord("IMG_1.JPG", 1500L, new Position(45.5, 6.25, 50.0), attitude, true)),
                fields(new LastImageRecord("IMG_1.JPG")));
        assertEquals(expected, readData(out.toByteArray()));

        // readAs keeps only records of the given class, here the one CAM record among all the data
        // lines.
        List<CameraRecord> cams = new DataFlashReaderFactory().open(new ByteArrayInputStream(out.toByteArray()))
                .readAs(CameraRecord.class).toList().blockingGet();
        assertEquals(1, cams.size());
        assertEquals("IMG_1.JPG", cams.get(0).getImageId());

        // Each FMT header names one column per type character, in the order serialize writes them.
        for (DataflashRecord r : new DataFlashReaderFactory().open(new ByteArrayInputStream(out.toByteArray())).read()
                .blockingIterable()) {
            if (!(r instanceof DefaultDataFlashReader.FormatMessage)) continue;
            String[] columns = r.describe().getFields().split(", ");
            // The first column is the string of type characters, one per remaining column: for
            // GPS, "qffff" has five characters for TimeC, Lat, Lng, Alt and RelAlt.
            assertEquals(r.describe().getName(), columns[0].length(), columns.length - 1);
            if (r.describe().getName().equals("GPS")) assertEquals("qffff, TimeC, Lat, Lng, Alt, RelAlt", r.describe().getFields());
        }
    }

    @Test
    public void legacyFormatDeclarationParsesCamAsTrigger() {
        // The log declares FMT itself and has no FORMAT_VERSION parameter, so it is read in the
        // legacy layout.
        String log = "FMT, 128, 89, FMT, BBnNZ, Type, Format\n"
                + "MODE, 1, 4, 0, 1\n"
                + "CAM, IMG_7, 45.5, 6.25, 480.0, 30.0, 2.5, 90.0, 1.5, 1\n"
                + "GPS, 45.5, 6.25\n";
        // Trigger layout: id, lat, lng, abs alt, rel alt, pitch, yaw, roll, callback flag; no camera time.
        // Other built-in names lose their parser and come out as plain string records.
        // A data line whose first values are small numbers is data, not a format declaration.
        assertEquals(Arrays.asList(
                Arrays.asList("StringArrayField", "1", "4", "0", "1"),
                Arrays.asList("CameraRecord", "T", "IMG_7", "0", "45.5", "6.25", "30.0", "30.0", "90.0", "2.5", "1.5", "true"),
                Arrays.asList("StringArrayField", "45.5", "6.25")),
                readData(log.getBytes()));
    }

    @Test
    public void formatVersionTwoParsesCamFromCameraLog() {
        // The FORMAT_VERSION 2 parameter switches the CAM lines after it to the camera-log layout.
        // Here the camera time 1500000000123 is kept, while the absolute altitude 480.0 is again
        // replaced by the relative 30.0 in both columns.
        String log = "PARM, 1500000000000, FORMAT_VERSION, 2\n"
                + "CAM, 1500000000123, IMG_8, 45.5, 6.25, 480.0, 30.0, 90.0, 2.5, 1.5, true\n";
        // Camera log layout: camera time, id, lat, lng, abs alt, rel alt, yaw, pitch, roll, callback.
        assertEquals(Arrays.asList(
                fields(new ParamRecord("FORMAT_VERSION", "2")),
                Arrays.asList("CameraRecord", "T", "IMG_8", "1500000000123", "45.5", "6.25", "30.0", "30.0",
                        "90.0", "2.5", "1.5", "true")),
                readData(log.getBytes()));
    }

    @Test
    public void streamReadWaitsForDataAndPassesOnReadErrors() throws Exception {
        // The writer thread sleeps 300 ms before the only line arrives, so read() must wait for
        // data rather than end on a stream that is empty for now. Closing the pipe then completes
        // the read with one record.
        PipedOutputStream pipe = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(pipe);
        new Thread(() -> {
            try {
                Thread.sleep(300);
                pipe.write("ATT, 1500000000000, 90.0, 2.5, 1.5\n".getBytes());
                pipe.close();
            } catch (Exception ignored) {
            }
        }).start();
        new DataFlashReaderFactory().open(in).read().test().awaitDone(5, TimeUnit.SECONDS)
                .assertValueCount(1).assertComplete();

        // This stream claims one byte is available but fails on every read. The IOException must
        // come out as the stream's error, not be taken as the end of input.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("card removed");
            }

            @Override
            public int available() {
                return 1;
            }
        };
        new DataFlashReaderFactory().open(broken).read().test().assertError(IOException.class);
    }

    @Test
    public void badNumberEndsReadWithError() {
        // The second line's "abc" is not a number. The first record is still delivered, then the
        // read fails with DataFlashException and nothing after it is emitted.
        String log = "ATT, 1500000000000, 90.0, 2.5, 1.5\n"
                + "ATT, 1500000000001, abc, 2.5, 1.5\n"
                + "ATT, 1500000000002, 90.0, 2.5, 1.5\n";
        new DataFlashReaderFactory().open(new ByteArrayInputStream(log.getBytes())).read().test()
                .assertValueCount(1)
                .assertError(DataFlashException.class);
    }
}
