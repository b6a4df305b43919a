/*
 * Partial CommandFactory in which every operation it defines, except broadcast, returns a new
 * NotImplementedCommand, so a subclass overrides only the operations its drone supports. The
 * commands it returns carry no channel; CommandBuilder attaches one before they run. Executing a
 * placeholder sends a NotImplementedMessage to that channel as its only reply.
 */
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
 * beginTakeoffItemList, endTakeoffItemList, uploadMission, abortMission, returnToLaunch and
 * abortReturnToLaunch have no default and must be supplied by a subclass.
 */
public abstract class DefaultCommands implements CommandFactory {

    /**
     * Calls publisher.notifyServer when executed and never reads its channel, so it runs even when
     * no channel was attached.
     */
    @Override
    public ChannelCommand broadcast(TelemetryPublisher publisher) {
        return new ChannelCommand() {
            @Override
            public void execute() {
                publisher.notifyServer();
            }
        };
    }

    @Override
    public ChannelCommand setLocale(Locale locale) {
        // Returns a new placeholder on each call because each command stores its own channel; a
        // shared instance would hold whichever channel was attached last.
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand startMission(File missionDir, MissionMode missionMode) {
        // The mission directory and mode are ignored here; a subclass that supports missions must
        // override this.
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand takePicture() {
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
    public ChannelCommand navigationTakeoff() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand navigationLanding() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand navigationEmergency() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand abortFetchMissionPictures() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand enableVideo() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand disableVideo() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand disableLivePreview() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand prepareMagnetometerCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand startMagnetometerCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand cancelMagnetometerCalibration() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand enableLog() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand disableLog() {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand listMissionPictures(File missionDir) {
        // Ignores the directory; listing pictures stays unsupported until a subclass overrides
        // this.
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand fetchMissionPictures(File missionDir) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand enableLivePreview(File workDir) {
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand startVideoStream(Surface surface) {
        // The surface is not used here; a subclass that renders video must override this to start
        // the stream.
        return new NotImplementedCommand();
    }

    @Override
    public ChannelCommand customCommand(String payload) {
        // The payload is dropped, and the caller receives a NotImplementedMessage through its
        // channel.
        return new NotImplementedCommand();
    }

}
