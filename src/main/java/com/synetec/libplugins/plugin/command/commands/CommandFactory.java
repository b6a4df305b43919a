package com.synetec.libplugins.plugin.command.commands;

import android.view.Surface;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;

import java.io.File;
import java.util.Locale;

/**
 * One method per plugin command. An implementation may return null for a command it lacks, because
 * CommandBuilder replaces null with NotImplementedCommand. Returned commands must not already
 * depend on a channel, since the builder sets it afterwards.
 */
public interface CommandFactory {

    ChannelCommand connect();

    ChannelCommand disconnect();

    ChannelCommand setLocale(Locale locale);

    ChannelCommand setMissionMode(MissionMode missionMode);

    ChannelCommand getDroneInfo();

    ChannelCommand uploadMission(Mission mission);

    ChannelCommand prepareMission(File kmzFile, MissionMode missionMode);

    ChannelCommand getTelemetry();

    ChannelCommand arm();

    ChannelCommand disarm();

    ChannelCommand shutdown();

    ChannelCommand setApproachSector(ApproachSector approachSector);

    ChannelCommand setNavigationVector(NavigationVector navigationVector);

    ChannelCommand getVersion();

    ChannelCommand stop();

    ChannelCommand start();

    ChannelCommand openFile(File file);

    ChannelCommand saveFile(File file);

    ChannelCommand pause();

    ChannelCommand resume();

    ChannelCommand startPreview(Surface surface);

    ChannelCommand cancel();

    ChannelCommand deleteFile(File file);

    ChannelCommand takeOff();

    ChannelCommand land();

    ChannelCommand returnHome();

    ChannelCommand reset();

    ChannelCommand calibrate();

    ChannelCommand download();

    ChannelCommand setLabel(String label);

    ChannelCommand sendMessage(TelemetryPublisher publisher);
}
