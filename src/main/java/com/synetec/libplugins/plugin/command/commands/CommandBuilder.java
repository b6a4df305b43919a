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

/**
 * Builds commands from the factory and binds each one to the builder's current channel. The
 * factory must be set before any builder method is called.
 */
public class CommandBuilder {

    private CommandFactory factory;
    private ResponseListener channel;

    public void setFactory(CommandFactory factory) {
        this.factory = factory;
    }

    /**
     * Affects only commands built after this call.
     */
    public void setChannel(ResponseListener channel) {
        this.channel = channel;
    }

    public ChannelCommand connect() {
        return attach(factory.connect());
    }

    public ChannelCommand disconnect() {
        return attach(factory.disconnect());
    }

    public ChannelCommand setLocale(Locale locale) {
        return attach(factory.setLocale(locale));
    }

    public ChannelCommand setMissionMode(MissionMode missionMode) {
        return attach(factory.setMissionMode(missionMode));
    }

    public ChannelCommand getDroneInfo() {
        return attach(factory.getDroneInfo());
    }

    public ChannelCommand uploadMission(Mission mission) {
        return attach(factory.uploadMission(mission));
    }

    public ChannelCommand prepareMission(File kmzFile, MissionMode missionMode) {
        return attach(factory.prepareMission(kmzFile, missionMode));
    }

    public ChannelCommand getTelemetry() {
        return attach(factory.getTelemetry());
    }

    public ChannelCommand arm() {
        return attach(factory.arm());
    }

    public ChannelCommand disarm() {
        return attach(factory.disarm());
    }

    public ChannelCommand shutdown() {
        return attach(factory.shutdown());
    }

    public ChannelCommand setApproachSector(ApproachSector approachSector) {
        return attach(factory.setApproachSector(approachSector));
    }

    public ChannelCommand setNavigationVector(NavigationVector navigationVector) {
        return attach(factory.setNavigationVector(navigationVector));
    }

    public ChannelCommand getVersion() {
        return attach(factory.getVersion());
    }

    public ChannelCommand stop() {
        return attach(factory.stop());
    }

    public ChannelCommand start() {
        return attach(factory.start());
    }

    public ChannelCommand openFile(File file) {
        return attach(factory.openFile(file));
    }

    public ChannelCommand saveFile(File file) {
        return attach(factory.saveFile(file));
    }

    public ChannelCommand pause() {
        return attach(factory.pause());
    }

    public ChannelCommand resume() {
        return attach(factory.resume());
    }

    public ChannelCommand startPreview(Surface surface) {
        return attach(factory.startPreview(surface));
    }

    public ChannelCommand cancel() {
        return attach(factory.cancel());
    }

    public ChannelCommand deleteFile(File file) {
        return attach(factory.deleteFile(file));
    }

    public ChannelCommand takeOff() {
        return attach(factory.takeOff());
    }

    public ChannelCommand land() {
        return attach(factory.land());
    }

    public ChannelCommand returnHome() {
        return attach(factory.returnHome());
    }

    public ChannelCommand reset() {
        return attach(factory.reset());
    }

    public ChannelCommand calibrate() {
        return attach(factory.calibrate());
    }

    public ChannelCommand download() {
        return attach(factory.download());
    }

    public ChannelCommand redownload() {
        return attach(factory.download());
    }

    public ChannelCommand setLabel(String label) {
        return attach(factory.setLabel(label));
    }

    public ChannelCommand sendMessage(TelemetryPublisher publisher) {
        return attach(factory.sendMessage(publisher));
    }

    /**
     * Every builder method ends here, so callers never receive null. A factory that returns null
     * yields a NotImplementedCommand, which answers on the same channel.
     */
    private ChannelCommand attach(ChannelCommand command) {

        if (command == null) {
            return attach(new NotImplementedCommand());
        }

        // The channel is bound when the command is built. Calling setChannel on the builder later
        // does not rebind commands already returned. The factory should return a fresh instance
        // per call, since a shared instance would be rebound by each build.
        command.setChannel(channel);
        return command;
    }
}
