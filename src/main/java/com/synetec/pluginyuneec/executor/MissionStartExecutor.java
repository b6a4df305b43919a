/*
 * Channel consumer that arms the drone and then starts the uploaded mission. A failed arm is
 * logged and followed by a one-second pause, and the start is attempted anyway.
 */
package com.synetec.pluginyuneec.executor;

import com.synetec.libplugins.plugin.DroneStateTracker;
import com.synetec.libplugins.plugin.command.commands.ChannelConsumer;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.pluginyuneec.control.MissionController;

import io.reactivex.Completable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MissionStartExecutor implements ChannelConsumer {
    private static final Logger log = LoggerFactory.getLogger(MissionStartExecutor.class);
    private final DroneStateTracker droneStateTracker;
    private final MissionController drone;
    private final File missionFile;

    public MissionStartExecutor(DroneStateTracker droneStateTracker, MissionController drone, File missionFile) {
        this.droneStateTracker = droneStateTracker;
        this.drone = drone;
        this.missionFile = missionFile;
    }

    @Override
    public void accept(ResponseListener listener) {
        log.debug("Arming and starting the mission");
        // The listener is never used, so no response is sent and outcomes reach only the log.
        // onErrorResumeNext turns an arm error into a one-second delay, so startMission runs after
        // either outcome. The subscription is not kept and cannot be cancelled from here.
        drone.arm()
                .doOnError(e -> log.error("Error arming the drone. Trying to start anyway..."))
                .onErrorResumeNext(e -> Completable.complete().delay(1L, TimeUnit.SECONDS))
                .andThen(drone.startMission())
                .subscribe(() -> log.debug("Mission started"), e -> log.error("Mission could not be started: ", e));
    }
}
