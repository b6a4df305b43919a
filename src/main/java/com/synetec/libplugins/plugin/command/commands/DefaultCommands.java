package com.synetec.libplugins.plugin.command.commands;

import android.view.Surface;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;

import java.io.File;
import java.util.Locale;

/**
 * Base factory that answers most commands with NotImplementedCommand. connect, disconnect,
 * setMissionMode, getDroneInfo, uploadMission, arm, disarm and shutdown have no default and must
 * be supplied by a subclass.
 */
public abstract class DefaultCommands implements CommandFactory {

    /**
     * Works without any drone-specific code. On execute2 it only calls publisher.notifyServer and
     * never responds on the channel, so a caller waiting for a response on it gets none.
     */
    @Override
    public ChannelCommand sendMessage(TelemetryPublisher publisher) {
        return new ChannelCommand() {
            @Override
            public void execute2() {
                publisher.notifyServer();
            }
        };
    }

    /**
     * Each unsupported command returns a new instance, so binding a channel to one does not affect
     * another.
     */
    @Override
    public ChannelCommand setLocale(Locale locale) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand prepareMission(File kmzFile, MissionMode missionMode) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand getTelemetry() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand setApproachSector(ApproachSector approachSector) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand setNavigationVector(NavigationVector navigationVector) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand getVersion() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand stop() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand start() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand pause() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand resume() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand cancel() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand takeOff() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand land() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand returnHome() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand reset() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand calibrate() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand download() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand openFile(File kmzFile) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand saveFile(File file) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand deleteFile(File file) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand startPreview(Surface surface) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand setLabel(String label) {
        return new NotImplementedCommand();
    }

}
