package com.synetec.pluginyuneec.control;

import com.jakewharton.rxrelay2.Relay;
import com.synetec.coreutils.analytics.AnalyticsListener;
import com.synetec.datastructs.mission.Mission;
import com.synetec.pluginyuneec.analytics.AccessEvent;
import com.synetec.pluginyuneec.exception.ActionException;
import com.synetec.pluginyuneec.exception.MissionException;
import com.synetec.pluginyuneec.flightstate.FlyingTrigger;
import com.synetec.pluginyuneec.sdkadapter.ActionGateway;
import com.synetec.pluginyuneec.sdkadapter.MissionGateway;
import com.synetec.pluginyuneec.sdkadapter.MissionTranslator;
import com.yuneec.sdk.Action;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Flowable;
import io.reactivex.exceptions.UndeliverableException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class that handles communication with the vehicle. It uploads the missions and sends the Actions.
 *
 */

public class MissionController {

    private final ActionGateway vehicleLink;
    private final MissionGateway commandSender;
    private final AnalyticsListener eventLogger;
    /**
     * Not set by the constructor. setMissionConverter must run before uploadMission, or the
     * convertMission call throws NullPointerException.
     */
    private MissionTranslator missionConverter;


    private Relay<Mission> missionRelay = com.jakewharton.rxrelay2.PublishRelay.<Mission>create().toSerialized();
    private Relay<FlyingTrigger> flyingStateRelay = com.jakewharton.rxrelay2.PublishRelay.<FlyingTrigger>create().toSerialized();

    private static final Logger log = LoggerFactory.getLogger(MissionController.class);


    public MissionController(ActionGateway vehicleLink, MissionGateway commandSender, AnalyticsListener listener) {
        this.vehicleLink = vehicleLink;
        this.commandSender = commandSender;
        this.eventLogger = listener;
    }

    /** Uploads a mission to the vehicle.
     * @param mission to be uploaded.
     * @return a Completable signalling when the upload is finished or any exception.
     */
    public Completable uploadMission(Mission mission) {

        // Conversion runs when uploadMission is called, before anything subscribes. Its items are
        // copied into the list that every later subscription sends.
        final Flowable<com.yuneec.sdk.MissionItem> converted =
                missionConverter.convertMission(mission);

        final ArrayList<com.yuneec.sdk.MissionItem> newMissionList = new ArrayList<>();
        final List<com.yuneec.sdk.MissionItem> items = converted.toList().blockingGet();
        newMissionList.addAll(items);

        log.debug("Collected " + newMissionList.size() + " mission items.");

        // Each subscription logs an access event and sends the mission again. The action chained
        // by doOnComplete() passes the mission to missionRelay, which feeds getMissionUpdates.
        return Completable.create(emitter -> {
            eventLogger.onEvent(new AccessEvent("Mission#sendMission"));
            commandSender.sendMission(newMissionList, result ->
                    handleMissionResult(result, emitter));
        })
                .doOnComplete(() -> {
                    missionRelay.accept(mission);
                });
    }

    /**
     * Results arriving while emitter.isDisposed() holds are only logged. SUCCESS completes, and any other
     * ResultID becomes a MissionException. An UndeliverableException is logged rather than thrown
     * back into the SDK callback.
     */
    private static void handleMissionResult(com.yuneec.sdk.Mission.Result result, CompletableEmitter emitter) {
        try {
            if (emitter.isDisposed()) {
                log.warn("Ignoring result {}; already disposed.", result.resultStr);
                return;
            }

            switch (result.resultID) {
                case SUCCESS:
                    emitter.onComplete();
                    break;
                default:
                    emitter.onError(new MissionException(result));
            }
        } catch (UndeliverableException e) {
            log.error("Couldn't deliver result.", e);
        }
    }

    /** Sends the Mission Start Action
     * @return a Completable signalling when the Action is sent or any exception.
     */
    public Completable startMission() {

        // The chained action reports MISSION_STARTED to flyingStateRelay, which
        // getFlyingStateUpdates exposes.
        return Completable.create(emitter -> {
            eventLogger.onEvent(new AccessEvent("Mission#startMission"));
            commandSender.startMission(result -> handleMissionResult(result, emitter));
        })
                .doOnComplete(() -> {
                    flyingStateRelay.accept(FlyingTrigger.MISSION_STARTED);
                });
    }

    /** Sends the Mission Pause Action
     * @return a Completable signalling when the Action is sent or any exception.
     */
    public Completable pauseMission() {

        // The access event is logged on subscription, before the pause is sent. The chained action
        // then reports MISSION_PAUSED.
        return Completable.create(emitter ->
                commandSender.pauseMission(result ->
                        handleMissionResult(result, emitter)))
                .doOnSubscribe(disposable ->
                        eventLogger.onEvent(new AccessEvent("Mission#pauseMission")))
                .doOnComplete(() -> {
                    flyingStateRelay.accept(FlyingTrigger.MISSION_PAUSED);
                });
    }

    /** Sends the Return to launch Action.
     * @return a Completable signalling when the Action is sent or any exception.
     */
    public Completable returnToLaunch() {
        // No flying trigger is emitted here. A non-SUCCESS Action result becomes an
        // ActionException.
        return Completable.create(emitter ->
                vehicleLink.returnToLaunch(result ->
                        handleActionResult(result, emitter)))
                .doOnSubscribe(disposable ->
                        eventLogger.onEvent(new AccessEvent("Mission#returnToLaunch"))
                );
    }

    /** Arms the autopilot
     * @return a Completable signalling when the arming is finished or any exception.
     */
    public Completable arm() {
        return Completable.create(emitter ->
                vehicleLink.arm(result ->
                        handleActionResult(result, emitter)))
                .doOnSubscribe(disposable ->
                        eventLogger.onEvent(new AccessEvent("Mission#arm")));
    }

    /**
     * BUFFER keeps every queued mission for a slow subscriber instead of dropping any.
     */
    public Flowable<Mission> getMissionUpdates() {
        return missionRelay.toFlowable(BackpressureStrategy.BUFFER).publish().refCount();
    }

    public Flowable<FlyingTrigger> getFlyingStateUpdates() {
        return flyingStateRelay.toFlowable(BackpressureStrategy.BUFFER).publish().refCount();
    }

    /**
     * Same rules as handleMissionResult, except that the emitter.isDisposed() check sits outside the try
     * and failures become ActionException.
     */
    private static void handleActionResult(Action.Result result, CompletableEmitter emitter) {
        if (emitter.isDisposed()) {
            log.warn("Ignoring result {}; already disposed.", result.resultStr);
            return;
        }

        try {
            switch (result.resultID) {
                case SUCCESS:
                    emitter.onComplete();
                    break;
                default:
                    emitter.onError(new ActionException(result));
            }
        } catch (UndeliverableException e) {
            log.error("Couldn't deliver result.", e);
        }
    }

    public void setMissionConverter(MissionTranslator missionConverter) {
        this.missionConverter = missionConverter;
    }
}
