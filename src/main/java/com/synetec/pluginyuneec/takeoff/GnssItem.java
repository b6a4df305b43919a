/*
 * Reports GNSS readiness as a take-off check by pairing the latest health sample with the latest
 * GPS info. start subscribes to the combined stream. Each pair updates the stored satellite count
 * and fires pass or fail from the two position flags of the health sample. getTakeOffItem reads
 * the state and, for failed or warning, formats the stored count into the message.
 */
package com.synetec.pluginyuneec.takeoff;

import android.content.Context;
import android.content.res.Resources;

import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.pluginyuneec.R;
import com.yuneec.sdk.Telemetry;

import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GnssItem extends TakeOffItemBase {

    private final static Logger LOGGER = LoggerFactory.getLogger(GnssItem.class);
    private final Flowable<Telemetry.Health> healthStream;
    private final Flowable<Telemetry.GPSInfo> gpsStream;
    private final Context context;
    /**
     * Written for each combined pair and read by getTakeOffItem; it stays 0 until the first pair
     * arrives.
     */
    private int satelliteCount;
    private Disposable disposable;

    public GnssItem(Context context,
                    Flowable<Telemetry.Health> healthStream,
                    Flowable<Telemetry.GPSInfo> gpsInfoStream) {
        super(true);
        this.context = context;
        this.healthStream = healthStream;
        this.gpsStream = gpsInfoStream;
    }

    @Override
    public TakeOffItem getTakeOffItem() {
        final Resources resources = context.getResources();

        switch(getState()) {
            case STATE_SUCCEEDED:
                return new TakeOffItem(
                        "YUNEEC-GNSS",
                        getState(),
                        resources.getString(R.string.drone_state_gnss_succeeded));
            case STATE_WARNING:
            case STATE_FAILED:
                return new TakeOffItem(
                        "YUNEEC-GNSS",
                        getState(),
                        resources.getString(R.string.drone_state_gnss_failed_satellites,
                                this.satelliteCount),
                        resources.getString(R.string.gps_help));
            default:
            case STATE_UNKNOWN:
                return new TakeOffItem(
                        "YUNEEC-GNSS",
                        getState(),
                        resources.getString(R.string.drone_state_gnss_unknown),
                        resources.getString(R.string.gps_help));
        }
    }

    /**
     * combineLatest emits nothing until both streams have produced a value. After that it emits
     * one pair per new value from either stream, so a GPS update alone re-fires the verdict from
     * the last health sample.
     */
    @Override
    public void start() {
        // Combines the latest health and GPS info.
        disposable = Flowable.combineLatest(healthStream, gpsStream, org.apache.commons.lang3.tuple.ImmutablePair::new)
                .subscribe(this::onHealthAndGpsInfo, error -> LOGGER.error("Error in Rx sub", error));
    }

    private void onHealthAndGpsInfo(org.apache.commons.lang3.tuple.ImmutablePair<Telemetry.Health,
                                                              Telemetry.GPSInfo> result) {

        Telemetry.Health health = result.getLeft();
        satelliteCount = result.getRight().numSatellites;

        // The satellite count has no part in the verdict. For example, 12 satellites with
        // localPositionOk false still fails, and the failure message then shows 12.
        if (health.globalPositionOk && health.localPositionOk) {
            fire(TakeOffItemBase.Trigger.ITEM_PASSES);
        } else {
            fire(TakeOffItemBase.Trigger.ITEM_FAILS);
        }
    }

    @Override
    public void stop() {
        disposable.dispose();
    }
}
