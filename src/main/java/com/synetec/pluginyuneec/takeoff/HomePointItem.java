/*
 * Turns the home position flag of each health sample into a take-off check. start subscribes to
 * the health stream, onHealth fires a pass or fail trigger per sample, and getTakeOffItem renders
 * the current state as a localized item. stop disposes the subscription that start stored.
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

public class HomePointItem extends TakeOffItemBase {

    private final static Logger LOGGER = LoggerFactory.getLogger(HomePointItem.class);

    private final Context context;
    private final Flowable<Telemetry.Health> healthStream;
    private Disposable disposable;

    public HomePointItem(Context context,
                         Flowable<Telemetry.Health> healthStream) {
        super(false);
        this.context = context;
        this.healthStream = healthStream;
    }

    @Override
    public TakeOffItem getTakeOffItem() {
        final Resources resources = context.getResources();

        // Warning and failed share the failed text, while unknown and any unlisted state share the
        // unknown text; both carry the home point help.
        switch(getState()) {
            case STATE_SUCCEEDED:
                return new TakeOffItem(
                        "YUNEEC-HomeSet",
                        getState(),
                        resources.getString(R.string.drone_state_homepoint_succeeded));
            case STATE_WARNING:
            case STATE_FAILED:
                return new TakeOffItem(
                        "YUNEEC-HomeSet",
                        getState(),
                        resources.getString(R.string.drone_state_homepoint_failed),
                        resources.getString(R.string.home_point_help));
            default:
            case STATE_UNKNOWN:
                return new TakeOffItem(
                        "YUNEEC-HomeSet",
                        getState(),
                        resources.getString(R.string.drone_state_homepoint_unknown),
                        resources.getString(R.string.home_point_help));
        }
    }

    @Override
    public void start() {
        // An error is only logged and fires no trigger. In RxJava an error ends the subscription,
        // so the item then keeps its last state.
        disposable = healthStream
                .subscribe(this::onHealth, error -> LOGGER.error("Error in Rx sub", error));
    }

    /**
     * Fires for every sample, even when homePositionOk has not changed.
     */
    private void onHealth(Telemetry.Health health) {
        fire(health.homePositionOk ?
                TakeOffItemBase.Trigger.ITEM_PASSES :
                TakeOffItemBase.Trigger.ITEM_FAILS);
    }

    @Override
    public void stop() {
        disposable.dispose();
    }
}
