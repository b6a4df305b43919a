/*
 * Builds one DefaultDataFlashWriter, which declares FMT itself, and declares fifteen record
 * formats on it; addFormat can declare more before open. open attaches the stream, which writes
 * the FMT headers for every format declared so far, then writes two PARM records. The factory
 * holds a single writer, so repeated open calls return the same writer. A repeated open leaves the
 * first stream in place but still writes the two PARM records again.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.fields.ParamRecord;
import com.synetec.coreutils.dataflash.fields.CameraRecord;
import com.synetec.coreutils.dataflash.fields.GpsRecord;
import com.synetec.coreutils.dataflash.fields.SatelliteRecord;
import com.synetec.coreutils.dataflash.fields.LastImageRecord;
import com.synetec.coreutils.dataflash.fields.VelocityRecord;
import com.synetec.coreutils.dataflash.fields.WaypointRecord;
import com.synetec.coreutils.dataflash.fields.AttitudeRecord;
import com.synetec.coreutils.dataflash.fields.StorageLocationRecord;
import com.synetec.coreutils.dataflash.fields.GimbalRecord;
import com.synetec.coreutils.dataflash.fields.MissionRecord;
import com.synetec.coreutils.dataflash.fields.BatteryRecord;
import com.synetec.coreutils.dataflash.fields.MessageRecord;
import com.synetec.coreutils.dataflash.fields.FlyingStateRecord;
import com.synetec.coreutils.dataflash.fields.StorageRecord;

import java.io.IOException;
import java.io.OutputStream;

public class DataFlashWriterFactory {
    private DefaultDataFlashWriter writer;

    public DataFlashWriterFactory() {
        // registerDefaultFormats is overridable and runs from the constructor; an override must
        // assign writer before calling addFormat, because addFormat dereferences it.
        registerDefaultFormats(new DefaultDataFlashWriter());
    }

    /**
     * Configures the default format strings used to declare DataFlash events.
     *
     * @param writer the writer to configure
     */
    protected void registerDefaultFormats(DefaultDataFlashWriter writer) {
        // Must precede the addFormat calls below, since each goes through this writer.
        this.writer = writer;
        // Declaration order sets the ids written in the FMT headers: FMT is 1, so with distinct
        // names these fifteen get 2 to 16.
        addFormat(ParamRecord.describeFormat());
        addFormat(BatteryRecord.describeFormat());
        addFormat(AttitudeRecord.describeFormat());
        addFormat(GimbalRecord.describeFormat());
        addFormat(GpsRecord.describeFormat());
        addFormat(SatelliteRecord.describeFormat());
        addFormat(VelocityRecord.describeFormat());
        addFormat(CameraRecord.describeFormat());
        addFormat(WaypointRecord.describeFormat());
        addFormat(MissionRecord.describeFormat());
        addFormat(LastImageRecord.describeFormat());
        addFormat(MessageRecord.describeFormat());
        addFormat(FlyingStateRecord.describeFormat());
        addFormat(StorageRecord.describeFormat());
        addFormat(StorageLocationRecord.describeFormat());
    }

    public DataFlashWriterFactory addFormat(FormatRecord format) {
        writer.declareFormat(format);
        return this;
    }

    public DataFlashEventWriter open(OutputStream stream) throws IOException {
        // Writes the FMT header lines now, so formats added after this point get no header.
        writer.attach(stream);
        // These records go through writeRecord and are written only if a format was declared under
        // the name the ParamRecord reports.
        writer.write(new ParamRecord("FORMAT_VERSION", String.valueOf(3)));
        writer.write(new ParamRecord("PLATFORM", "Android"));
        return writer;
    }
}
