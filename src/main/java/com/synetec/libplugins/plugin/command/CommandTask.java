/*
 * Runs one decoded command. run switches on the message type, casts parameterized commands to
 * their concrete class to read arguments, asks the shared command builder for a command object and
 * executes it at once on the calling thread. Two paths skip the builder: a telemetry port request
 * is answered directly with the publisher's port, and a type with no case gets a not-implemented
 * response. The factory sets the builder, then the response listener, then the telemetry publisher
 * before the task runs.
 */
package com.synetec.libplugins.plugin.command;

import com.synetec.libplugins.plugin.command.commands.CommandBuilder;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.BeginTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.CustomCommand;
import com.synetec.libplugins.protocol.command.EnableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.FetchMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.GenerateMissionCommand;
import com.synetec.libplugins.protocol.command.ListMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.NavigationVectorCommand;
import com.synetec.libplugins.protocol.command.SetApproachSectorCommand;
import com.synetec.libplugins.protocol.command.SetLocaleCommand;
import com.synetec.libplugins.protocol.command.StartMissionCommand;
import com.synetec.libplugins.protocol.command.StartVideoStreamCommand;
import com.synetec.libplugins.protocol.message.response.NotImplementedMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;

public class CommandTask implements Runnable {
    public static final String TAG = CommandTask.class.getSimpleName();

    /**
     * Held as a Message so run can read its type; every cast below assumes the type matches the
     * concrete command class, and a mismatch throws ClassCastException.
     */
    private Message command;
    /**
     * Shared by all tasks from one factory; each case calls one of its builder methods.
     */
    private CommandBuilder provider;
    private ResponseListener responseListener;
    private TelemetryPublisher telemetryPublisher;

    public CommandTask(Command command) {
        this.command = command;
    }

    public void setProvider(final CommandBuilder provider) {
        this.provider = provider;
    }

    /**
     * Also makes this listener the builder's channel, so setProvider must be called first; with no
     * provider this throws a NullPointerException.
     */
    public void setResponseListener(final ResponseListener responseListener) {
        this.responseListener = responseListener;
        provider.setChannel(responseListener);
    }

    public void setTelemetryPublisher(TelemetryPublisher telemetryPublisher) {
        this.telemetryPublisher = telemetryPublisher;
    }

    @Override
    public void run() {
        // Each case builds and executes in the same call, so run returns only after that command's
        // execute returns.
        switch (command.getType()) {
            case BROADCAST:
                // The broadcast command is the only one handed the telemetry publisher.
                provider.broadcast(this.telemetryPublisher).execute();
                break;

            case TELEMETRY_TCP_PORT:
                // Answered through the response listener without the builder; the port is -1 if
                // the publisher has not yet bound its socket.
                responseListener.onResponse(new TelemetryTCPPort(telemetryPublisher.getPort()));
                break;

            case CONNECT:
                provider.connect().execute();
                break;

            case DISCONNECT:
                provider.disconnect().execute();
                break;

            case SET_LOCALE:
                SetLocaleCommand setLocaleCommand = (SetLocaleCommand) command;
                provider.setLocale(setLocaleCommand.getLocale()).execute();
                break;

            case BEGIN_TAKEOFF_ITEM_LIST:
                BeginTakeoffItemListCommand beginTakeoffItemListCommand =
                        (BeginTakeoffItemListCommand) command;
                // The mission mode carried by the command is passed straight to the builder.
                provider.beginTakeoffItemList(beginTakeoffItemListCommand.getMissionMode()).execute();
                break;

            case END_TAKEOFF_ITEM_LIST:
                provider.endTakeoffItemList().execute();
                break;

            case GENERATE_MISSION:
                GenerateMissionCommand generateMissionCommand = (GenerateMissionCommand) command;
                // GENERATE_MISSION maps to the builder's uploadMission, with the mission taken
                // from the command.
                provider.uploadMission(generateMissionCommand.getMission()).execute();
                break;

            case START_MISSION:
                StartMissionCommand startMissionCommand = (StartMissionCommand) command;
                // Passes the mission directory and the mission mode, in that order.
                provider.startMission(startMissionCommand.getMissionDir(),
                        startMissionCommand.getMissionMode()).execute();
                break;

            case TAKE_PICTURE:
                provider.takePicture().execute();
                break;

            case ABORT_MISSION:
                provider.abortMission().execute();
                break;

            case RETURN_TO_LAUNCH:
                provider.returnToLaunch().execute();
                break;

            case ABORT_RETURN_TO_LAUNCH:
                provider.abortReturnToLaunch().execute();
                break;

            case SET_APPROACH_SECTOR:
                SetApproachSectorCommand setApproachSectorCommand =
                        (SetApproachSectorCommand) command;
                provider.setApproachSector(setApproachSectorCommand.getApproachSector()).execute();
                break;

            case NAVIGATION_VECTOR:
                NavigationVectorCommand navigationVectorCommand = (NavigationVectorCommand) command;
                provider.setNavigationVector(navigationVectorCommand.getNavigationVector()).execute();
                break;

            case NAVIGATION_TAKEOFF:
                provider.navigationTakeoff().execute();
                break;

            case NAVIGATION_LANDING:
                provider.navigationLanding().execute();
                break;

            case NAVIGATION_EMERGENCY:
                provider.navigationEmergency().execute();
                break;

            case LIST_MISSION_PICTURES:
                ListMissionPicturesCommand listMissionPicturesCommand =
                        (ListMissionPicturesCommand) command;
                // Listing and fetching take the same mission directory argument but call different
                // builder methods.
                provider.listMissionPictures(listMissionPicturesCommand.getMissionDir()).execute();
                break;

            case FETCH_MISSION_PICTURES:
                FetchMissionPicturesCommand fetchMissionPicturesCommand =
                        (FetchMissionPicturesCommand) command;
                provider.fetchMissionPictures(fetchMissionPicturesCommand.getMissionDir()).execute();
                break;

            case ABORT_FETCH_MISSION_PICTURES:
                provider.abortFetchMissionPictures().execute();
                break;

            case ENABLE_VIDEO:
                provider.enableVideo().execute();
                break;

            case START_VIDEO_STREAM:
                StartVideoStreamCommand startVideoStreamCommand = (StartVideoStreamCommand) command;
                // The surface to stream to comes from the command itself.
                provider.startVideoStream(startVideoStreamCommand.getSurface()).execute();
                break;

            case DISABLE_VIDEO:
                provider.disableVideo().execute();
                break;

            case ENABLE_LIVE_PREVIEW:
                EnableLivePreviewCommand enableLivePreviewCommand =
                        (EnableLivePreviewCommand) command;
                // The work directory from the command is passed through unchanged.
                provider.enableLivePreview(enableLivePreviewCommand.getWorkDir()).execute();
                break;

            case DISABLE_LIVE_PREVIEW:
                provider.disableLivePreview().execute();
                break;

            case CUSTOM_COMMAND:
                CustomCommand customCommand = (CustomCommand) command;
                // The payload is forwarded as is; the builder's custom command decides what it
                // means.
                provider.customCommand(customCommand.getPayload()).execute();
                break;

            case ENABLE_LOG:
                provider.enableLog().execute();
                break;

            case DISABLE_LOG:
                provider.disableLog().execute();
                break;

            // Prepare, start and cancel are separate commands, each mapped to its own builder
            // call.
            case PREPARE_MAGNETOMETER_CALIBRATION:
                provider.prepareMagnetometerCalibration().execute();
                break;

            case START_MAGNETOMETER_CALIBRATION:
                provider.startMagnetometerCalibration().execute();
                break;

            case CANCEL_MAGNETOMETER_CALIBRATION:
                provider.cancelMagnetometerCalibration().execute();
                break;

            case CLOSE_DIALOG:
                provider.closeDialog().execute();
                break;

            default:
                // Any type without a case here is answered with a NotImplementedMessage through
                // the response listener instead of being ignored.
                responseListener.onResponse(new NotImplementedMessage());
                break;
        }
    }
}
