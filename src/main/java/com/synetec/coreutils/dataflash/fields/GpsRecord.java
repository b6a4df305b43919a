package com.synetec.coreutils.dataflash.fields;

import com.synetec.coreutils.dataflash.FormatRecord;
import com.synetec.coreutils.dataflash.TimestampProvider;
import com.synetec.datastructs.Position;

import io.reactivex.Observable;

public class GpsRecord extends DataflashRecord {

    /**
     * Reads column 4, which serialize fills from getAltitude(). Column 3 holds altitude plus the
     * ASL reference and is not read back.
     */
    public static final RecordFactory<GpsRecord> DFCREATOR = (String[] fields) ->
        (GpsRecord) new GpsRecord(new Position(Double.parseDouble(fields[1]),
                Double.parseDouble(fields[2]),
                Double.parseDouble(fields[4]))).setTimeCode(fields[0]);

    private final Position position;

    /**
     * Creates a GPS record.
     *
     * @param position current location.
     */
    public GpsRecord(Position position) {
        this.position = position;
    }

    public static FormatRecord describeFormat() {
        return new FormatRecord("GPS", "qffff, TimeC, Lat, Lng, Alt, RelAlt");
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
        // Five values, one per type character. Altitude 30 with reference 420 writes 450 in column
        // 3 and 30 in column 4.
        return Observable.just(timestampProvider.nextTimestamp(),
                position.getLatitude(),
                position.getLongitude(),
                position.getAltitude() + position.getAslReference(),
                position.getAltitude()
        ).map(String::valueOf);
    }
}
