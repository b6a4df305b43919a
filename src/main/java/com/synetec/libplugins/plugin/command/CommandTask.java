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

    private Message command;
    private CommandBuilder provider;
    private ResponseListener responseListener;
    private TelemetryPublisher telemetryPublisher;

    public CommandTask(Command command) {
        this.command = command;
    }

    public void setProvider(final CommandBuilder provider) {
        this.provider = provider;
    }

    public void setResponseListener(final ResponseListener responseListener) {
        this.responseListener = responseListener;
        provider.setChannel(responseListener);
    }

    public void setTelemetryPublisher(TelemetryPublisher telemetryPublisher) {
        this.telemetryPublisher = telemetryPublisher;
    }

    @Override
    public void run() {
        switch (command.getType()) {
            case BROADCAST:
                provider.sendMessage(this.telemetryPublisher).execute2();
                break;

            case TELEMETRY_TCP_PORT:
                responseListener.onResponse(new TelemetryTCPPort(telemetryPublisher.getPort()));
                break;

            case CONNECT:
                provider.connect().execute2();
                break;

            case DISCONNECT:
                provider.disconnect().execute2();
                break;

            case SET_LOCALE:
                SetLocaleCommand setLocaleCommand = (SetLocaleCommand) command;
                provider.setLocale(setLocaleCommand.getLocale()).execute2();
                break;

            case BEGIN_TAKEOFF_ITEM_LIST:
                BeginTakeoffItemListCommand beginTakeoffItemListCommand =
                        (BeginTakeoffItemListCommand) command;
                provider.setMissionMode(beginTakeoffItemListCommand.getMissionMode()).execute2();
                break;

            case END_TAKEOFF_ITEM_LIST:
                provider.getDroneInfo().execute2();
                break;

            case GENERATE_MISSION:
                GenerateMissionCommand generateMissionCommand = (GenerateMissionCommand) command;
                provider.uploadMission(generateMissionCommand.getMission()).execute2();
                break;

            case START_MISSION:
                StartMissionCommand startMissionCommand = (StartMissionCommand) command;
                provider.prepareMission(startMissionCommand.getMissionDir(),
                        startMissionCommand.getMissionMode()).execute2();
                break;

            case TAKE_PICTURE:
                provider.getTelemetry().execute2();
                break;

            case ABORT_MISSION:
                provider.arm().execute2();
                break;

            case RETURN_TO_LAUNCH:
                provider.disarm().execute2();
                break;

            case ABORT_RETURN_TO_LAUNCH:
                provider.shutdown().execute2();
                break;

            case SET_APPROACH_SECTOR:
                SetApproachSectorCommand setApproachSectorCommand =
                        (SetApproachSectorCommand) command;
                provider.setApproachSector(setApproachSectorCommand.getApproachSector()).execute2();
                break;

            case NAVIGATION_VECTOR:
                NavigationVectorCommand navigationVectorCommand = (NavigationVectorCommand) command;
                provider.setNavigationVector(navigationVectorCommand.getNavigationVector()).execute2();
                break;

            case NAVIGATION_TAKEOFF:
                provider.getVersion().execute2();
                break;

            case NAVIGATION_LANDING:
                provider.stop().execute2();
                break;

            case NAVIGATION_EMERGENCY:
                provider.start().execute2();
                break;

            case LIST_MISSION_PICTURES:
                ListMissionPicturesCommand listMissionPicturesCommand =
                        (ListMissionPicturesCommand) command;
                provider.openFile(listMissionPicturesCommand.getMissionDir()).execute2();
                break;

            case FETCH_MISSION_PICTURES:
                FetchMissionPicturesCommand fetchMissionPicturesCommand =
                        (FetchMissionPicturesCommand) command;
                provider.saveFile(fetchMissionPicturesCommand.getMissionDir()).execute2();
                break;

            case ABORT_FETCH_MISSION_PICTURES:
                provider.pause().execute2();
                break;

            case ENABLE_VIDEO:
                provider.resume().execute2();
                break;

            case START_VIDEO_STREAM:
                StartVideoStreamCommand startVideoStreamCommand = (StartVideoStreamCommand) command;
                provider.startPreview(startVideoStreamCommand.getSurface()).execute2();
                break;

            case DISABLE_VIDEO:
                provider.cancel().execute2();
                break;

            case ENABLE_LIVE_PREVIEW:
                EnableLivePreviewCommand enableLivePreviewCommand =
                        (EnableLivePreviewCommand) command;
                provider.deleteFile(enableLivePreviewCommand.getWorkDir()).execute2();
                break;

            case DISABLE_LIVE_PREVIEW:
                provider.takeOff().execute2();
                break;

            case CUSTOM_COMMAND:
                CustomCommand customCommand = (CustomCommand) command;
                provider.setLabel(customCommand.getPayload()).execute2();
                break;

            case ENABLE_LOG:
                provider.calibrate().execute2();
                break;

            case DISABLE_LOG:
                provider.download().execute2();
                break;

            case PREPARE_MAGNETOMETER_CALIBRATION:
                provider.land().execute2();
                break;

            case START_MAGNETOMETER_CALIBRATION:
                provider.returnHome().execute2();
                break;

            case CANCEL_MAGNETOMETER_CALIBRATION:
                provider.reset().execute2();
                break;

            case CLOSE_DIALOG:
                provider.redownload().execute2();
                break;

            default:
                responseListener.onResponse(new NotImplementedMessage());
                break;
        }
    }
}
