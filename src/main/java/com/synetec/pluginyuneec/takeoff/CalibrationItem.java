/*
 * Turns the drone's health telemetry into a take-off check for sensor calibration. start
 * subscribes to the health stream, each sample fires a pass or fail trigger on the base class, and
 * getTakeOffItem renders the resulting state as a localized TakeOffItem. The subscription is kept
 * in one field from start until stop disposes it, so stop needs a start before it.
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

public class CalibrationItem extends TakeOffItemBase {

    private final static Logger LOGGER = LoggerFactory.getLogger(CalibrationItem.class);
    /**
     * Set by start and disposed by stop; null until start has run.
     */
    private Disposable disposable;

    private final Context context;
    private final Flowable<Telemetry.Health> healthStream;

    public CalibrationItem(Context context,
                           Flowable<Telemetry.Health> healthStream) {
        super(false);
        this.context = context;
        this.healthStream = healthStream;
    }

    @Override
    public TakeOffItem getTakeOffItem() {

        final Resources resources = context.getResources();

        // Warning and failed share the 'calibration required' text, while unknown and any unlisted
        // state share the 'unknown' text; both carry the same help string, so only success comes
        // without help.
        switch(getState()) {
            case STATE_SUCCEEDED:
                return new TakeOffItem(
                        "YUNEEC-Calibration",
                        getState(),
                        resources.getString(R.string.drone_calibration_is_ok));
            case STATE_WARNING:
            case STATE_FAILED:
                return new TakeOffItem(
                        "YUNEEC-Calibration",
                        getState(),
                        resources.getString(R.string.drone_calibration_is_required),
                        resources.getString(R.string.drone_calibration_help));
            case STATE_UNKNOWN:
            default:
                return new TakeOffItem(
                        "YUNEEC-Calibration",
                        getState(),
                        resources.getString(R.string.drone_calibration_is_unknown),
                        resources.getString(R.string.drone_calibration_help));
        }
    }

    @Override
    public void start() {
        // An error ends the health samples, so the calibration is no longer known.
        disposable = healthStream
                .subscribe(this::onHealth, error -> {
                    LOGGER.error("Error in rx sub", error);
                    fire(TakeOffItemBase.Trigger.UNKNOWN);
                });
    }

    /**
     * Fires a trigger for every sample, even when the verdict matches the previous one.
     */
    private void onHealth(Telemetry.Health health) {
        if (isCalibrated(health)) {
            fire(TakeOffItemBase.Trigger.ITEM_PASSES);
        } else {
            fire(TakeOffItemBase.Trigger.ITEM_FAILS);
        }
    }

    /**
     * All four flags must be true; for example, gyro, accelerometer and magnetometer ok with level
     * false still makes the item fail.
     */
    private boolean isCalibrated(Telemetry.Health health) {
        return health.gyrometerCalibrationOk && health.accelerometerCalibrationOk
                && health.magnetometerCalibrationOk && health.levelCalibrationOk;
    }

    @Override
    public void stop() {
        disposable.dispose();
    }
}
