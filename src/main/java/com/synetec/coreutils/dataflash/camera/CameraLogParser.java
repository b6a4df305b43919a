package com.synetec.coreutils.dataflash.camera;

import com.synetec.coreutils.dataflash.fields.CameraRecord;
import com.synetec.coreutils.dataflash.fields.RecordFactory;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

/**
 * This class is used to read camera events. Use {@link #ID} to select the records and
 * {@link #DFCREATOR} to generate them
 */
public class CameraLogParser {
    /**
     * The data flash identifier for camera events
     */
    public static final String ID = "CAM";

    /**
     * A record factory for creating {@link CameraRecord} for camera events; the first field is
     * the timestamp
     */
    public static final RecordFactory<CameraRecord> DFCREATOR = values -> new CameraRecord(values[1],
        Long.parseLong(values[0]), new Position(Double.parseDouble(values[2]), Double.parseDouble(
        values[3]), Double.parseDouble(values[5])), new Attitude(Double.parseDouble(values[6]),
        Double.parseDouble(values[7]), Double.parseDouble(values[8])),
        Boolean.parseBoolean(values[9]));
}
