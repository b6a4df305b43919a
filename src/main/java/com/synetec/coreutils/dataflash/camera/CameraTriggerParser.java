package com.synetec.coreutils.dataflash.camera;

import com.synetec.coreutils.dataflash.fields.CameraRecord;
import com.synetec.coreutils.dataflash.fields.RecordFactory;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

/**
 * Parses and returns records associated with camera trigger events. Use {@link #ID} to select
 * the records and {@link #DFCREATOR} to generate them
 */
public class CameraTriggerParser {
    /**
     * The data flash identifier for camera trigger records
     */
    public static final String ID = "CAM";

    /**
     * A record factory for creating {@link CameraRecord} from the fields of a data flash record.
     */
    public static final RecordFactory<CameraRecord> DFCREATOR = values -> new CameraRecord(values[0],
        0L, new Position(Double.parseDouble(values[1]), Double.parseDouble(
        values[2]), Double.parseDouble(values[4])), new Attitude(Double.parseDouble(values[6]),
        Double.parseDouble(values[5]), Double.parseDouble(values[7])),
        Integer.parseInt(values[8]) == 1);
}
