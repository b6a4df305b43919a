/*
 * Channel command that converts a mission into SDK items, uploads it to the drone and then
 * prepares mission progress forwarding. It reads the drone and home positions synchronously to
 * build the converter, installs a translator on the mission controller, pauses any running mission
 * and uploads. On success the progress forwarder is reset with the new waypoint lookup table and
 * photo indices, and an uploaded message is sent. Any failure, whether thrown while building or
 * emitted by the chain, is answered with an upload-failed message.
 */
package com.synetec.pluginyuneec.executor;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.libplugins.protocol.message.response.MissionUploadedMessage;
import com.synetec.pluginyuneec.control.MissionController;
import com.synetec.pluginyuneec.exception.MissionException;
import com.synetec.pluginyuneec.forwarding.MissionProgressForwarder;
import com.synetec.pluginyuneec.control.TelemetryController;
import com.synetec.pluginyuneec.sdkadapter.capture.CaptureController;
import com.synetec.pluginyuneec.mission.WaypointLut;
import com.synetec.pluginyuneec.sdkadapter.MissionItemConverter;
import com.synetec.pluginyuneec.sdkadapter.MissionTranslator;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MissionUploadExecutor extends ChannelCommand {
    private static final Logger log = LoggerFactory.getLogger(MissionUploadExecutor.class);

    private final TelemetryController droneStateSource;
    private final MissionController missionService;
    private final Mission mission;
    private final ResponseListener publisher;
    private final MissionProgressForwarder progressForwarder;
    /**
     * Set in execute and read by the forwarder update that runs after a successful upload, so they
     * always hold the most recent mission's data.
     */
    private WaypointLut missionData;
    private List<Integer> missionIndices;

    public MissionUploadExecutor(ResponseListener publisher,
                                 TelemetryController droneStateSource,
                                 MissionController missionService,
                                 Mission mission,
                                 MissionProgressForwarder progressForwarder) {
        this.publisher = publisher;
        this.droneStateSource = droneStateSource;
        this.missionService = missionService;
        this.mission = mission;
        this.progressForwarder = progressForwarder;
    }

    @Override
    public void execute() {
        log.debug("MissionUploadExecutor#execute");
        try {
            // The translator must be set on missionService before uploadMission(mission) is
            // called. The lookup table and photo indices are kept in fields for
            // updateProgressForwarder() to read later.
            MissionItemConverter converter = generateMission(mission);
            MissionTranslator translator = new MissionTranslator(converter);
            missionService.setMissionConverter(translator);
            missionData = converter.getProgress();
            missionIndices = converter.getPhotoIndices();
            // The upload is created after the translator is set, and andThen subscribes to it only
            // once the pause completes or is excused as a timeout.
            Completable upload = missionService.uploadMission(mission);
            // An SDK timeout while pausing is ignored so that the upload still happens
            missionService.pauseMission()
                    .observeOn(Schedulers.io())
                    .onErrorComplete(this::isTimeoutError)
                    .doOnComplete(() -> log.debug("Paused current mission"))
                    .andThen(upload)

                    .observeOn(Schedulers.io())
                    .doOnComplete(() -> log.debug("Mission uploaded to drone"))
                    .doOnError(e -> log.error("Error uploading mission!", e))
                    .andThen(updateProgressForwarder())
                    .subscribe(() -> publisher.onResponse(new MissionUploadedMessage()),
                            e -> publisher.onResponse(uploadFailedMessage()));
        } catch (RuntimeException e) {
            // Only a RuntimeException wrapping a TimeoutException is logged as a timeout. RxJava's
            // blockingFirst wraps the checked TimeoutException from the position reads this way.
            // Both branches send the same failure.
            if (e.getCause() != null && e.getCause() instanceof TimeoutException) {
                log.warn("Timeout during mission generation or upload.");
            } else {
                log.error("Failure during mission generation or upload.", e);
            }

            publisher.onResponse(uploadFailedMessage());
        } 
    }

    /**
     * Lets the pause step treat an SDK TIMEOUT result as success. Every other error, including
     * exceptions that are not MissionException, still fails the chain. It logs at error level even
     * when the result is a timeout.
     */
    private boolean isTimeoutError(Throwable e) {
        log.error("Checking for sdk timeout", e);
        if (e instanceof MissionException) {
            if (((MissionException) e).getResult().resultID == com.yuneec.sdk.Mission.Result.ResultID.TIMEOUT)
                return true;
        }
        return false;
    }

    private MissionItemConverter generateMission(Mission mission) {
        log.debug("generateYuneecMission()");
        // Waits up to 5 seconds for the first position. A stream that completes empty yields 0, 0,
        // 0, while one that emits nothing in time throws a wrapped TimeoutException out of
        // execute.
        Position dronePosition = droneStateSource.positions().timeout(5L, TimeUnit.SECONDS)
                .defaultIfEmpty(new Position(0.0, 0.0, 0.0))
                .blockingFirst();
        log.debug("got drone position");
        Position homePosition = droneStateSource.homePositions().timeout(5L, TimeUnit.SECONDS)
                .defaultIfEmpty(new Position(0.0, 0.0, 0.0))
                .blockingFirst();
        log.debug("got home");
        // Both positions and the mission's trigger interval are fixed into the converter at this
        // point.
        return new MissionItemConverter(dronePosition, homePosition, mission.getTriggerInterval(), new CaptureController(1.0));
    }

    /**
     * Every upload failure is reported with the MISSION_GENERATE code, whichever step failed.
     */
    private MissionUploadedMessage uploadFailedMessage() {
        ErrorDescriptor errorDescriptor = new ErrorDescriptor(
                ErrorDescriptor.ErrorCode.MISSION_GENERATE,
                "Failed to upload mission to drone");
        return new MissionUploadedMessage(errorDescriptor);
    }

    /**
     * fromAction defers the work, so the forwarder is stopped and given the new plan only after a
     * successful upload. It is left untouched when the pause or the upload fails.
     */
    private CompletableSource updateProgressForwarder() {
        return Completable.fromAction(() -> {
            progressForwarder.stop();
            progressForwarder.setPlan(missionData);
            progressForwarder.setPhotoSetIds(missionIndices);
        });
    }
}
