/*
 * Turns a RecordSource's records into DataflashRecords. FMT records become FormatMessages. Data
 * records are split on commas and built by the RecordFactory that registry holds for their name;
 * names with no factory fall back to StringArrayField. The registry changes while reading. A FMT
 * declaration whose fields are exactly "BBnNZ, Type, Format" removes all built-in types and maps
 * CAM to CameraTriggerParser. A PARM record with FORMAT_VERSION equal to "2" maps CAM to
 * CameraLogParser. Because read uses concatMap, each switch applies to every later record. All
 * registry access goes through its lock.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.fields.ParamRecord;
import com.synetec.coreutils.dataflash.fields.CameraRecord;
import com.synetec.coreutils.dataflash.fields.GpsRecord;
import com.synetec.coreutils.dataflash.fields.SatelliteRecord;
import com.synetec.coreutils.dataflash.fields.LastImageRecord;
import com.synetec.coreutils.dataflash.fields.StringArrayField;
import com.synetec.coreutils.dataflash.fields.VelocityRecord;
import com.synetec.coreutils.dataflash.fields.WaypointRecord;
import com.synetec.coreutils.dataflash.fields.AttitudeRecord;
import com.synetec.coreutils.dataflash.fields.RecordFactory;
import com.synetec.coreutils.dataflash.fields.StorageLocationRecord;
import com.synetec.coreutils.dataflash.fields.GimbalRecord;
import com.synetec.coreutils.dataflash.fields.MissionRecord;
import com.synetec.coreutils.dataflash.fields.BatteryRecord;
import com.synetec.coreutils.dataflash.fields.FlyingStateRecord;
import com.synetec.coreutils.dataflash.fields.MessageRecord;
import com.synetec.coreutils.dataflash.fields.StorageRecord;
import com.synetec.coreutils.dataflash.fields.DataflashRecord;
import com.synetec.coreutils.dataflash.camera.CameraTriggerParser;
import com.synetec.coreutils.dataflash.camera.CameraLogParser;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.reactivestreams.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class reads a DataFlash file and translates its records.
 */
class DefaultDataFlashReader implements DataFlashReader {

    private static final Logger logger = LoggerFactory.getLogger(DefaultDataFlashReader.class);
    private RecordSource source;
    /**
     * Built-in names and their factories; the legacy switch uses these keys to know which registry
     * entries to remove.
     */
    private final Map<String, RecordFactory> builtinTypes;
    /**
     * Live lookup table for buildMessage, changed by registerCustomType and both layout switches;
     * it is per reader, so it keeps its switched state across repeated read calls.
     */
    private final Map<String, RecordFactory> registry;

    DefaultDataFlashReader(RecordSource source) {
        this.source = source;

        builtinTypes = new HashMap<>();
        builtinTypes.put("PARM", ParamRecord.DFCREATOR);
        builtinTypes.put("GPS", GpsRecord.DFCREATOR);
        builtinTypes.put("ATT", AttitudeRecord.DFCREATOR);
        builtinTypes.put("BAT", BatteryRecord.DFCREATOR);
        builtinTypes.put("FLST", FlyingStateRecord.DFCREATOR);
        builtinTypes.put("GIM", GimbalRecord.DFCREATOR);
        builtinTypes.put("MSG", MessageRecord.DFCREATOR);
        builtinTypes.put("MIP", MissionRecord.DFCREATOR);
        builtinTypes.put("SAT", SatelliteRecord.DFCREATOR);
        builtinTypes.put("SDC", LastImageRecord.DFCREATOR);
        builtinTypes.put("SPD", VelocityRecord.DFCREATOR);
        builtinTypes.put("WPT", WaypointRecord.DFCREATOR);
        builtinTypes.put("CAM", CameraRecord.DFCREATOR);
        builtinTypes.put("STRG", StorageRecord.DFCREATOR);
        builtinTypes.put("STLO", StorageLocationRecord.DFCREATOR);

        registry = new HashMap<>();
        populateRegistry();
    }

    private void populateRegistry() {
        synchronized (registry) {
            registry.putAll(builtinTypes);
        }
    }

    public void close() throws IOException {
        source.close();
    }

    /**
     * Reads the public static DFCREATOR field by reflection; a missing field is logged and
     * skipped, while a value that is not a RecordFactory throws ClassCastException to the caller.
     * A name already present, built-in or custom, is overwritten.
     */
    public void registerCustomType(String eventName, Class factoryClass) {
        try {
            RecordFactory factory = (RecordFactory) factoryClass.getField("DFCREATOR").get(null);
            synchronized (registry) {
                registry.put(eventName, factory);
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            logger.error("Cannot register custom event which does not implement DFCREATOR", e);
        }
    }

    /**
     * The filter compares exact classes, so records of a subclass of type are dropped; the
     * unchecked cast holds because only exact matches get through.
     */
    public <T extends DataflashRecord> Flowable<T> readAs(final Class<T> type) {
        return read().filter(new Predicate<DataflashRecord>() {
            @Override
            public boolean test(DataflashRecord record) throws Exception {
                return record.getClass() == type;
            }
        }).map(new Function<DataflashRecord, T>() {
            @Override
            public T apply(DataflashRecord record) throws Exception {
                return (T) record;
            }
        });
    }

    /**
     * concatMap handles records one at a time in source order, so a layout switch made for one
     * record takes effect before the next is built.
     */
    public Flowable<DataflashRecord> read() {
        return source.read().concatMap(new Function<Record, Publisher<? extends DataflashRecord>>() {
            @Override
            public Publisher<? extends DataflashRecord> apply(Record record) throws Exception {
                return toMessage(record);
            }
        });
    }

    private Publisher<? extends DataflashRecord> toMessage(Record record) throws Exception {
        if (record instanceof FormatRecord) {
            FormatMessage formatMessage = new FormatMessage((FormatRecord) record);
            // For the line "FMT, 128, 89, FMT, BBnNZ, Type, Format" the source gives name FMT and
            // fields "BBnNZ, Type, Format", which triggers the legacy layout. The header written
            // by this package's writer lists six fields, so it does not.
            if (isFormatDeclaration(formatMessage)) {
                useLegacyCamLayout();
            }
            return Flowable.just(formatMessage);
        } else {
            DataRecord dataRecord = (DataRecord) record;
            // The PARM record is built before the version check, so the registry state in force
            // before that record applies to it.
            DataflashRecord message = buildMessage(dataRecord.getName(), splitDataFields(dataRecord));

            if (isFormatVersionTwo(message)) {
                useModernCamLayout();
            }
            return Flowable.just(message);
        }
    }

    private boolean isFormatDeclaration(FormatMessage message) {
        return message.describe().getName().equals("FMT") && message.describe().getFields().equals("BBnNZ, Type, Format");
    }

    /**
     * Only the value "2" matches; DataFlashWriterFactory writes FORMAT_VERSION 3, which leaves the
     * registry unchanged.
     */
    private boolean isFormatVersionTwo(DataflashRecord message) {
        if ("PARM".equals(message.describe().getName())) {
            ParamRecord param = (ParamRecord) message;
            if ("FORMAT_VERSION".equals(param.getKey()) && "2".equals(param.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * After this, only CAM and custom names that are not built-in have factories; every other
     * built-in name, such as GPS or ATT, falls back to StringArrayField.
     */
    private void useLegacyCamLayout() {
        synchronized (registry) {
            for (String type : builtinTypes.keySet()) {
                registry.remove(type);
            }
            registry.put("CAM", CameraTriggerParser.DFCREATOR);
        }
    }

    /**
     * Replaces the factory used for later CAM records and drops CAM from the built-in key set.
     */
    private void useModernCamLayout() {
        synchronized (registry) {
            builtinTypes.remove("CAM");
            registry.put("CAM", CameraLogParser.DFCREATOR);
        }
    }

    private String[] splitDataFields(DataRecord record) {
        // Splits on each comma and any spaces after it, so "1, 2,3" becomes ["1", "2", "3"];
        // Pattern.split drops trailing empty strings.
        Pattern pattern = Pattern.compile("\\,\\s*");
        String fields = record.getFields();
        return pattern.split(fields);
    }

    /**
     * Number and index errors from a factory are wrapped in DataFlashException, which reaches the
     * subscriber as an error and ends the stream. The factory runs inside the lock, so a layout
     * switch cannot change the registry mid-build.
     */
    private DataflashRecord buildMessage(String eventName, String[] fields) throws Exception {
        DataflashRecord record;
        try {
            synchronized (registry) {
                if (registry.containsKey(eventName)) {
                    RecordFactory factory = registry.get(eventName);
                    record = factory.createFromFields(fields);
                } else {
                    return StringArrayField.Factory.create(eventName, fields);
                }

            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new DataFlashException(e);
        }

        return record;
    }

    /**
     * Format messages are reported as events with a definition to parse a subsequent data event.
     * The purpose is to declare the binary types involved. Instances of this class actually do
     * nothing by themselves. They just expose the definition to be used by the reader to build
     * a subsequent data event.
     */
    static class FormatMessage extends DataflashRecord {
        /**
         * The parsed FMT definition, returned by describe for the reader's checks and for callers.
         */
        private final FormatRecord definition;

        FormatMessage(FormatRecord definition) {
            this.definition = definition;
        }

        @Override
        public FormatRecord describe() {
            return definition;
        }

        @Override
        public Observable<String> serialize(TimestampProvider timestamps) {
            return null;
        }
    }
}
