/*
 * Reports the ST16 remote's pairing as a take-off check. start places two subscriptions in one
 * CompositeDisposable. The first is a 500 ms poll that queries the pairing state and forwards only
 * changed result IDs to onPairedResult. The second is a single pairing request whose result is
 * only logged. onPairedResult maps each result ID to a pass, in-progress or fail trigger, and stop
 * disposes both subscriptions together.
 */
package com.synetec.pluginyuneec.takeoff;

import android.content.Context;
import android.content.res.Resources;

import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.pluginyuneec.R;
import com.synetec.pluginyuneec.control.RemoteInputController;
import com.synetec.pluginyuneec.sdkadapter.St16Gateway;
import com.yuneec.sdk.YuneecSt16;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class checks whether the ST16 remote controller is paired. */
public class RcStatusItem extends TakeOffItemBase {

    private final static Logger LOGGER = LoggerFactory.getLogger(RcStatusItem.class);
    private final Context context;
    /**
     * Built in the constructor from the gateway, so this item uses its own controller instance.
     */
    private final RemoteInputController pairingClient;

    /**
     * Holds both subscriptions from start. Once stop disposes it, RxJava's CompositeDisposable
     * disposes anything added later at once, so a start after stop would not resume polling.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public RcStatusItem(final Context context,
                        final St16Gateway yuneecSt16Client) {
        super(false);
        this.context = context;
        this.pairingClient = new RemoteInputController(yuneecSt16Client);
    }

    @Override
    public TakeOffItem getTakeOffItem() {

        final Resources resources = context.getResources();

        switch(getState()) {
            case STATE_SUCCEEDED:
                return new TakeOffItem(
                        "YUNEEC-RcStatus",
                        getState(),
                        resources.getString(R.string.drone_state_rcstatus_connected_once));
            case STATE_WARNING:
            case STATE_FAILED:
                return new TakeOffItem(
                        "YUNEEC-RcStatus",
                        getState(),
                        resources.getString(R.string.drone_state_rcstatus_not_connected),
                        resources.getString(R.string.rc_help));
            case STATE_UNKNOWN:
            default:
                return new TakeOffItem(
                        "YUNEEC-RcStatus",
                        getState(),
                        resources.getString(R.string.drone_state_rcstatus_unknown),
                        resources.getString(R.string.rc_help));
        }
    }

    /**
     * On each tick, a failed check is logged and replaced by an empty stream, so one failure does
     * not end the poll. distinctUntilChanged then drops results whose ID equals the previous one;
     * for example, SUCCESS, SUCCESS, BUSY forwards only SUCCESS and then BUSY.
     */
    @Override
    public void start() {
        // Checks the pairing state every 500 ms.
        disposables.add(Flowable.interval(500L, TimeUnit.MILLISECONDS)
                .flatMap(tick -> pairingClient.checkPaired().toFlowable()
                        .doOnError(this::onError).onErrorResumeNext(Flowable.empty()))
                .distinctUntilChanged(result -> result.resultID)
                .subscribe(this::onPairedResult, this::onError));

        // The pairing is subscribed once, next to the repeating check, and only logs its result.
        // The item state comes only from the pairing check's results.
        disposables.add(pairingClient.pair().subscribe(
                result -> LOGGER.debug("ST16 pairing complete: {}", result.resultID),
                this::onError
        ));
    }

    private void onPairedResult(YuneecSt16.Result result) {
        LOGGER.debug("onIsPairedResult: {}", result.resultID);
        // SUCCESS and ALREADY_PAIRED pass, BUSY fires IN_PROGRESS, and any other ID fails.
        if (isPaired(result)) {
            fire(TakeOffItemBase.Trigger.ITEM_PASSES);
        } else if (result.resultID == YuneecSt16.Result.ResultID.BUSY) {
            fire(TakeOffItemBase.Trigger.IN_PROGRESS);
        } else {
            fire(TakeOffItemBase.Trigger.ITEM_FAILS);
        }
    }

    private boolean isPaired(YuneecSt16.Result result) {
        return result.resultID == YuneecSt16.Result.ResultID.SUCCESS ||
               result.resultID == YuneecSt16.Result.ResultID.ALREADY_PAIRED;
    }

    /**
     * Errors are only logged and fire no trigger, so the item keeps its last state; a failed
     * pairing query does not end the polling.
     */
    private void onError(Throwable throwable) {
        LOGGER.error("Error in Rx sub", throwable);
    }

    @Override
    public void stop() {
        disposables.dispose();
    }
}
