/*
 * Builds commands that are ready to run. Each method asks the CommandFactory for the matching
 * command and then gives it the builder's channel through attach. setFactory must be called before
 * any command method. setChannel must be called before the result executes, because getChannel
 * throws while the channel is null. A factory that returns null for a command yields a
 * NotImplementedCommand instead, so callers still get a command that answers on the channel.
 */
package com.synetec.libplugins.plugin.command.commands;

import android.view.Surface;

import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;

import java.io.File;
import java.util.Locale;

public class CommandBuilder {

    /**
     * Source of every command; replacing it affects only commands built afterwards.
     */
    private CommandFactory factory;
    /**
     * Copied into each command when it is built, so a later setChannel does not reach commands
     * already built.
     */
    private ResponseListener channel;

    public void setFactory(CommandFactory factory) {
        this.factory = factory;
    }

    public void setChannel(ResponseListener channel) {
        this.channel = channel;
    }

    /**
     * Like every method below, this returns the factory's command with this builder's channel
     * attached.
     */
    public ChannelCommand connect() {
        return attach(factory.connect());
    }

    public ChannelCommand disconnect() {
        return attach(factory.disconnect());
    }

    public ChannelCommand setLocale(Locale locale) {
        return attach(factory.setLocale(locale));
    }

    public ChannelCommand beginTakeoffItemList(MissionMode missionMode) {
        return attach(factory.beginTakeoffItemList(missionMode));
    }

    public ChannelCommand endTakeoffItemList() {
        return attach(factory.endTakeoffItemList());
    }

    public ChannelCommand uploadMission(Mission mission) {
        return attach(factory.uploadMission(mission));
    }

    public ChannelCommand startMission(File missionDir, MissionMode missionMode) {
        return attach(factory.startMission(missionDir, missionMode));
    }

    public ChannelCommand takePicture() {
        return attach(factory.takePicture());
    }

    public ChannelCommand abortMission() {
        return attach(factory.abortMission());
    }

    public ChannelCommand returnToLaunch() {
        return attach(factory.returnToLaunch());
    }

    public ChannelCommand abortReturnToLaunch() {
        return attach(factory.abortReturnToLaunch());
    }

    public ChannelCommand setApproachSector(ApproachSector approachSector) {
        return attach(factory.setApproachSector(approachSector));
    }

    public ChannelCommand setNavigationVector(NavigationVector navigationVector) {
        return attach(factory.setNavigationVector(navigationVector));
    }

    public ChannelCommand navigationTakeoff() {
        return attach(factory.navigationTakeoff());
    }

    public ChannelCommand navigationLanding() {
        return attach(factory.navigationLanding());
    }

    public ChannelCommand navigationEmergency() {
        return attach(factory.navigationEmergency());
    }

    public ChannelCommand listMissionPictures(File missionDir) {
        return attach(factory.listMissionPictures(missionDir));
    }

    public ChannelCommand fetchMissionPictures(File missionDir) {
        return attach(factory.fetchMissionPictures(missionDir));
    }

    public ChannelCommand abortFetchMissionPictures() {
        return attach(factory.abortFetchMissionPictures());
    }

    public ChannelCommand enableVideo() {
        return attach(factory.enableVideo());
    }

    public ChannelCommand startVideoStream(Surface surface) {
        return attach(factory.startVideoStream(surface));
    }

    public ChannelCommand disableVideo() {
        return attach(factory.disableVideo());
    }

    public ChannelCommand enableLivePreview(File workDir) {
        return attach(factory.enableLivePreview(workDir));
    }

    public ChannelCommand disableLivePreview() {
        return attach(factory.disableLivePreview());
    }

    public ChannelCommand prepareMagnetometerCalibration() {
        return attach(factory.prepareMagnetometerCalibration());
    }

    public ChannelCommand startMagnetometerCalibration() {
        return attach(factory.startMagnetometerCalibration());
    }

    public ChannelCommand cancelMagnetometerCalibration() {
        return attach(factory.cancelMagnetometerCalibration());
    }

    public ChannelCommand enableLog() {
        return attach(factory.enableLog());
    }

    public ChannelCommand disableLog() {
        return attach(factory.disableLog());
    }

    public ChannelCommand closeDialog() {
        return attach(factory.disableLog());
    }

    /**
     * The payload string goes to the factory unchanged; DefaultCommands answers it as not
     * implemented.
     */
    public ChannelCommand customCommand(String payload) {
        return attach(factory.customCommand(payload));
    }

    /**
     * With the DefaultCommands implementation, the result calls publisher.notifyServer and sends
     * nothing on the channel.
     */
    public ChannelCommand broadcast(TelemetryPublisher publisher) {
        return attach(factory.broadcast(publisher));
    }

    /**
     * Gives command the builder's channel and returns it. On null it recurses once with a
     * NotImplementedCommand, which is not null, so the second call only sets the channel.
     */
    private ChannelCommand attach(ChannelCommand command) {

        if (command == null) {
            return attach(new NotImplementedCommand());
        }

        // Overwrites any channel the factory already set on the command. If setChannel was never
        // called this sets null, and getChannel then throws when the command executes.
        command.setChannel(channel);
        return command;
    }
}
