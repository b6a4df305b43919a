package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.Arrays;

public class CameraRecord extends DataflashRecord {

    /**
     * Column 5 holds the derived absolute altitude and is skipped. The position is rebuilt from
     * latitude, longitude and the relative altitude in column 6. Malformed numbers throw
     * NumberFormatException.
     */
    public static final RecordFactory<CameraRecord> DFCREATOR = (String[] fields) ->
            (CameraRecord) new CameraRecord(fields[1], Long.parseLong(fields[2]),
                    new Position(Double.parseDouble(fields[3]),
                            Double.parseDouble(fields[4]),
                            Double.parseDouble(fields[6])),
                    new Attitude(Double.parseDouble(fields[7]),
                            Double.parseDouble(fields[8]),
                            Double.parseDouble(fields[9])),
                    Boolean.parseBoolean(fields[10])
            ).setTimeCode(fields[0]);
    private final String imageId;
    private final long cameraTime;
    private final Position position;
    private final Attitude attitude;
    private final boolean callback;

    /**
     * Creates a camera record.
     *
     * @param imageId    unique identifier for this image.
     * @param cameraTime time tag at which this image was shot.
     * @param position   location at which this image was shot.
     * @param attitude   drone's attitude, maybe not gimbal's and not camera.
     * @param callback   was this image's shot commanded or automatic?
     */
    public CameraRecord(String imageId,
                        long cameraTime,
                        Position position,
                        Attitude attitude,
                        boolean callback) {
        // A null id is stored as an empty string, so getImageId() and serialize never yield null
        // for it.
        if (imageId == null) {
            this.imageId = "";
        } else {
            this.imageId = imageId;
        }
        this.cameraTime = cameraTime;
        this.position = position;
        this.attitude = attitude;
        this.callback = callback;
    }

    public Position getPosition() {
        return position;
    }

    public Attitude getAttitude() {
        return attitude;
    }

    public String getImageId() {
        return imageId;
    }

    /**
     * @return the time tag at which this image was shot, as text.
     */
    public String getTimestamp() {
        return String.valueOf(cameraTime);
    }

    public static FormatRecord describeFormat() {
        // Eleven type characters for the eleven values serialize emits; reorder both together, and
        // the factory indexes too.
        return new FormatRecord("CAM", "qZqfffffffN, TimeC, ImageId, PhotoTime, Lat, Lng, Alt, "
                + "RelAlt, Yaw, Pitch, Roll, isCallback");
    }

    /**
     * Ask the format class to describe the format of that record.
     *
     * @return the record format description.
     */
    @Override
    public FormatRecord describe() {
        return describeFormat();
    }

    /**
     * Serialize the record fields into a list ready to be injected into a dataflash record.
     *
     * @param timestampProvider the timestamp provider servicing the numerical time ID.
     *
     * @return list of serialized fields.
     */
    @Override
    public Observable<String> serialize(TimestampProvider timestampProvider) {
        // Column 5 is altitude plus the ASL reference, and column 6 is the altitude alone. For
        // example, altitude 50 with reference 400 writes 450 then 50.
        return Observable.fromIterable(Arrays.asList(new Serializable[]{timestampProvider.nextTimestamp(),
                imageId,
                cameraTime,
                position.getLatitude(),
                position.getLongitude(),
                position.getAltitude() + position.getAslReference(),
                position.getAltitude(),
                attitude.getYaw(),
                attitude.getPitch(),
                attitude.getRoll(),
                callback
        })).map(String::valueOf);
    }
}
