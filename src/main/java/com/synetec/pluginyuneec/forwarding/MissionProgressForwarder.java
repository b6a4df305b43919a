/*
 * Relays waypoint mission progress from telemetry to the state tracker and to observeProgress
 * subscribers, and sends the drone home when the mission ends. setPlan and setPhotoSetIds must be
 * called before start, because every progress event reads both. Each event maps the current and
 * total indices to waypoint ids through the WaypointLut, updates the mission state and pushes a
 * MissionProgress into the relay.
 */
package com.synetec.pluginyuneec.forwarding;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.synetec.datastructs.mission.WaypointMissionState;
import com.synetec.libplugins.plugin.DroneStateTracker;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.pluginyuneec.MissionProgress;
import com.synetec.pluginyuneec.control.CameraController;
import com.synetec.pluginyuneec.control.MissionController;
import com.synetec.pluginyuneec.control.TelemetryController;
import com.synetec.pluginyuneec.mission.WaypointLut;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards mission progress information to any interested consumers.
 */
public class MissionProgressForwarder {
    private static final Logger log = LoggerFactory.getLogger(MissionProgressForwarder.class);

    private final TelemetryController telemetryProvider;
    private final MissionController missionExecutor;
    private final CameraController cameraController;
    private final DroneStateTracker stateSink;
    private final ResponseListener commandChannel;

    private Disposable subscription;
    private List<Integer> photoSetIds;
    private WaypointLut plan;

    /**
     * Serialized so that accept calls from different threads reach subscribers one at a time; a
     * PublishRelay holds no initial value, so late subscribers miss earlier events.
     */
    private Relay<MissionProgress> progressRelay = PublishRelay.<MissionProgress>create().toSerialized();

    public MissionProgressForwarder(DroneStateTracker stateSink,
                                    ResponseListener commandChannel,
                                    TelemetryController telemetryProvider,
                                    MissionController missionExecutor,
                                    CameraController cameraController) {
        this.stateSink = stateSink;
        this.commandChannel = commandChannel;
        this.telemetryProvider = telemetryProvider;
        this.missionExecutor = missionExecutor;
        this.cameraController = cameraController;
    }

    public void setPlan(WaypointLut plan) {
        this.plan = plan;
    }

    public void setPhotoSetIds(List<Integer> photoSetIds) {
        this.photoSetIds = photoSetIds;
    }

    public void start(File logDirectory) {
        this.subscription = telemetryProvider.missions().subscribe(progress -> {
            int current = progress.getCurrent();
            int total = progress.getTotal();
            // Both raw indices are looked up in the plan; for example, current 3 and total 7 give
            // the ids stored for items 3 and 7, while the mission state also receives plan.last().
            int currentWpId = plan.get(current);
            int totalWpId = plan.get(total);

            log.debug("Mission progress: {}/{} -> {}", current, total, currentWpId);

            if (isPhotoWaypoint(current)) {
                log.debug("Encountered waypoint with photo set {}.", current);
            }

            stateSink.updateWaypointMissionState(
                    new WaypointMissionState(currentWpId, plan.last()));
            progressRelay.accept(new MissionProgress(currentWpId, totalWpId));

            // last mission item reached: stop listening and return to launch
            if (current == total) {
                // stop runs inside the subscriber, so no further progress arrives after the final
                // item is reported; the return-to-launch completion is ignored and its errors are
                // only logged.
                stop();
                missionExecutor.returnToLaunch().subscribe(
                    () -> {
                    },
                    e -> log.error("Error in rx sub", e)
                );
            }
        }, e -> log.error("Error in Rx sub", e));
    }

    private boolean isPhotoWaypoint(int current) {
        return this.photoSetIds.contains(current);
    }

    public void stop() {
        if (this.subscription != null) {
            this.subscription.dispose();
        }
    }

    public Flowable<MissionProgress> observeProgress() {
        // BUFFER keeps pending items when a subscriber falls behind, and publish().refCount()
        // shares one relay subscription among all current subscribers, dropping it when the last
        // one cancels.
        return progressRelay.toFlowable(BackpressureStrategy.BUFFER)
                .publish()
                .refCount();
    }
}
