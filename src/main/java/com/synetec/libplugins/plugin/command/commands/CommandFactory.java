/*
 * Creates one command per drone operation, each taking the arguments its operation needs;
 * CommandBuilder then gives the command a channel. Returning null is allowed, since CommandBuilder
 * replaces null with a NotImplementedCommand. DefaultCommands supplies defaults for most
 * operations.
 */
package com.synetec.libplugins.plugin.command.commands;

import android.view.Surface;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;

import java.io.File;
import java.util.Locale;

public interface CommandFactory {

    /**
     * Connect and disconnect get no default in DefaultCommands, nor do the takeoff item list,
     * mission upload, abort and return-to-launch commands, so each concrete factory must provide
     * them.
     */
    ChannelCommand connect();

    ChannelCommand disconnect();

    ChannelCommand setLocale(Locale locale);

    ChannelCommand beginTakeoffItemList(MissionMode missionMode);

    ChannelCommand endTakeoffItemList();

    ChannelCommand uploadMission(Mission mission);

    ChannelCommand startMission(File missionDir, MissionMode missionMode);

    ChannelCommand takePicture();

    ChannelCommand abortMission();

    ChannelCommand returnToLaunch();

    ChannelCommand abortReturnToLaunch();

    ChannelCommand setApproachSector(ApproachSector approachSector);

    ChannelCommand setNavigationVector(NavigationVector navigationVector);

    ChannelCommand navigationTakeoff();

    ChannelCommand navigationLanding();

    ChannelCommand navigationEmergency();

    ChannelCommand listMissionPictures(File missionDir);

    ChannelCommand fetchMissionPictures(File missionDir);

    ChannelCommand abortFetchMissionPictures();

    ChannelCommand enableVideo();

    ChannelCommand startVideoStream(Surface surface);

    ChannelCommand disableVideo();

    ChannelCommand enableLivePreview(File workDir);

    ChannelCommand disableLivePreview();

    ChannelCommand prepareMagnetometerCalibration();

    ChannelCommand startMagnetometerCalibration();

    ChannelCommand cancelMagnetometerCalibration();

    ChannelCommand enableLog();

    ChannelCommand disableLog();

    ChannelCommand customCommand(String payload);

    /**
     * Unlike the others, this operation receives a publisher; the DefaultCommands version only
     * tells it to notify the server.
     */
    ChannelCommand broadcast(TelemetryPublisher publisher);
}
