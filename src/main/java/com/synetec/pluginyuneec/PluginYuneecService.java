package com.synetec.pluginyuneec;

import android.content.Intent;
import android.view.Surface;

import com.synetec.coreutils.analytics.AnalyticsListener;
import com.synetec.coreutils.analytics.CrashlyticsAnalytics;
import com.synetec.datastructs.DroneState;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.DroneStateTracker;
import com.synetec.libplugins.plugin.PluginService;
import com.synetec.libplugins.plugin.command.commands.ChannelCommand;
import com.synetec.libplugins.plugin.command.commands.ChannelConsumer;
import com.synetec.libplugins.plugin.command.commands.CommandFactory;
import com.synetec.libplugins.plugin.command.commands.DefaultCommands;
import com.synetec.libplugins.plugin.takeoff.TakeOffItemController;
import com.synetec.libplugins.plugin.utils.DataFlashWriter;
import com.synetec.libplugins.plugin.utils.ZmqExceptionHandler;
import com.synetec.pluginyuneec.control.CameraController;
import com.synetec.pluginyuneec.control.ConnectionStateSource;
import com.synetec.pluginyuneec.control.MissionController;
import com.synetec.pluginyuneec.control.TelemetryController;
import com.synetec.pluginyuneec.executor.AbortExecutor;
import com.synetec.pluginyuneec.executor.ConnectionExecutor;
import com.synetec.pluginyuneec.executor.DisconnectExecutor;
import com.synetec.pluginyuneec.executor.LandingAbortExecutor;
import com.synetec.pluginyuneec.executor.LiveStreamStartExecutor;
import com.synetec.pluginyuneec.executor.MissionStartExecutor;
import com.synetec.pluginyuneec.executor.MissionUploadExecutor;
import com.synetec.pluginyuneec.executor.PicturesDownloadExecutor;
import com.synetec.pluginyuneec.executor.PicturesListExecutor;
import com.synetec.pluginyuneec.executor.ReturnHomeExecutor;
import com.synetec.pluginyuneec.executor.TakePictureExecutor;
import com.synetec.pluginyuneec.executor.VideoStartExecutor;
import com.synetec.pluginyuneec.executor.VideoStopExecutor;
import com.synetec.pluginyuneec.flightstate.FlyingState;
import com.synetec.pluginyuneec.flightstate.FlyingStateMachine;
import com.synetec.pluginyuneec.flightstate.FlyingStateTransformer;
import com.synetec.pluginyuneec.flightstate.FlyingTrigger;
import com.synetec.pluginyuneec.forwarding.CaptureForwarder;
import com.synetec.pluginyuneec.forwarding.MissionProgressForwarder;
import com.synetec.pluginyuneec.forwarding.TelemetryForwarder;
import com.synetec.pluginyuneec.sdkadapter.ConnectionGateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultActionGateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultCameraGateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultConnectionGateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultInfoGateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultMissionGateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultSt16Gateway;
import com.synetec.pluginyuneec.sdkadapter.DefaultTelemetryGateway;
import com.synetec.pluginyuneec.mission.MissionPicturesLister;
import com.synetec.pluginyuneec.mission.TextValue;
import com.synetec.pluginyuneec.takeoff.TakeOffPlugin;
import com.synetec.pluginyuneec.video.DefaultVideoPlayer;
import com.synetec.pluginyuneec.video.VideoPlayer;
import com.yuneec.sdk.Connection;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginYuneecService extends PluginService {

    private static final Logger LOG = LoggerFactory.getLogger(PluginYuneecService.class);

    // local helpers
    private ConnectionGateway telemetryStore;
    private ConnectionStateSource telemetryStream;
    private VideoPlayer videoSession;
    private TelemetryController commandRouter;
    private CameraController flightStateMonitor;
    private MissionController missionStatus;
    private TelemetryForwarder telemetryMonitor;
    private CaptureForwarder sensorHub;
    private MissionProgressForwarder missionExecutor;
    private TakeOffPlugin missionController;

    private PicturesDownloadExecutor mediaRecorder;
    private DataFlashWriter missionRecord;
    private AnalyticsListener analytics;

    private File lastMissionFile;
    private TextValue mediaTracker;
    private Disposable flightStateSubscription;

    /**
     * Besides building the tracker, this installs the process-wide default uncaught exception
     * handler, which then applies to every thread.
     */
    @Override
    protected DroneStateTracker createDroneStateManager() {

        registerCommands();

        return new DroneStateTracker(new DroneState());
    }

    private void registerCommands() {
        Thread.setDefaultUncaughtExceptionHandler(new ZmqExceptionHandler());
    }

    @Override
    protected CommandFactory createCommandFactory() {
        // Executors take the field values current when a command is created. Before
        // onPluginInitialized has run, these fields are still null.
        return new DefaultCommands() {
            @Override public ChannelCommand takePicture() {
                return new TakePictureExecutor(flightStateMonitor);
            }
            @Override public ChannelCommand returnToLaunch() {
                return new ReturnHomeExecutor(getDroneStateTracker(), missionStatus);
            }
            @Override public ChannelCommand abortReturnToLaunch() {
                return new LandingAbortExecutor(getDroneStateTracker(), missionStatus);
            }
            @Override public ChannelCommand abortMission() {
                return new AbortExecutor(getDroneStateTracker(), missionStatus);
            }

            // Once the items have started, the known drone state is sent again, so the connection item
            // also hears of a drone that connected before the list began.
            @Override public ChannelCommand beginTakeoffItemList(MissionMode missionMode){ return getTakeOffItemController().createMissionCommand(missionMode).andThen((ChannelConsumer) cb -> getDroneStateTracker().sendAll());}
            @Override public ChannelCommand endTakeoffItemList() { return getTakeOffItemController().createClearCommand();}

            @Override public ChannelCommand listMissionPictures(File file) {
                return new PicturesListExecutor(getResources(),
                        new MissionPicturesLister(flightStateMonitor, file));
            }
            @Override public ChannelCommand fetchMissionPictures(File file) {
                // The executor is kept so a later abortFetchMissionPictures() can cancel it. A
                // second fetch replaces the reference without cancelling the earlier download.
                mediaRecorder = new PicturesDownloadExecutor(getApplicationContext(), getCommandManager(), flightStateMonitor, file);
                return mediaRecorder;
            }
            @Override public ChannelCommand abortFetchMissionPictures() {
                return new ChannelCommand() {
                    @Override
                    public void execute() {
                        // Only the most recent download is cancelled. Clearing the reference makes
                        // a repeated pause a no-op.
                        if (mediaRecorder != null) {
                            mediaRecorder.cancelDownload();
                            mediaRecorder = null;
                        }
                    }
            };}

            @Override public ChannelCommand enableVideo() { return new LiveStreamStartExecutor(videoSession); }
            @Override public ChannelCommand disableVideo() { return new VideoStopExecutor(videoSession); }

            @Override public ChannelCommand connect() {
                return new ConnectionExecutor(
                        telemetryStore,
                        getDroneStateTracker(),
                        telemetryStream,
                        commandRouter,
                        flightStateMonitor,
                        new DefaultInfoGateway());
            }
            @Override public ChannelCommand disconnect() {
                return new DisconnectExecutor();
            }
            @Override public ChannelCommand uploadMission(Mission mission) {
                return new MissionUploadExecutor(
                        getCommandManager(),
                        commandRouter,
                        missionStatus,
                        mission,
                        missionExecutor)
                        .andThen((ChannelConsumer) cb -> missionController.setLastMission(mission));
            }

            // The assignments, the writer swap and the media event happen when the command is
            // created, not when it is executed.
            @Override public ChannelCommand startMission(final File file, final MissionMode missionMode) {
                lastMissionFile = file;
                replaceMissionRecord(file, missionMode);
                recordLastSeenMedia();

                // The steps are the end of the take-off item list, then progress forwarding into
                // the same file, then the mission start.
                return endTakeoffItemList()
                        .andThen((ChannelConsumer) ignored -> missionExecutor.start(file))
                        .andThen(new MissionStartExecutor(getDroneStateTracker(), missionStatus, file));
            }

            @Override
            public ChannelCommand startVideoStream(Surface surface) {
                return new VideoStartExecutor(videoSession, surface);
            }

            // Only one DataFlashWriter is registered at a time; the previous one is unregistered
            // before its replacement.
            private void replaceMissionRecord(File file, MissionMode missionMode) {
                getMessageBus().removeListener(missionRecord);
                missionRecord = new DataFlashWriter(missionMode, null, file);
                getMessageBus().addListener(missionRecord);
            }

            // Needs mediaTracker, so it must not run before onPluginInitialized.
            private void recordLastSeenMedia() {
                switch (mediaTracker.getState()) {
                    case SET:
                        missionRecord.writeEvent(mediaTracker.getValue());
                        break;
                    // There is no break here on purpose: an unexpected state is logged and then
                    // written as "empty", like EMPTY.
                    default:
                        LOG.error("This is not expected here: lastSeenMediaPath should be known.");
                    case EMPTY:
                        missionRecord.writeEvent("empty");
                        break;
                }
            }
        };
    }

    @Override
    protected TakeOffItemController createTakeOffItemController() {
        // The init steps in onPluginInitialized call setters on missionController, so it must
        // exist before they run.
        missionController = new TakeOffPlugin(getApplicationContext(), getCommandManager(), getMessageBus(), new DefaultInfoGateway());
        return missionController;
    }

    @Override
    protected void onPluginInitialized() {
        LOG.debug("Plugin service initialized");
        // The version is a fixed literal and is not read from the SDK.
        LOG.debug("Yuneec SDK Version: {}", "v0.14.5-1");

        // Order matters. analytics comes before the camera and mission controllers, and
        // telemetryStore before commandRouter. commandRouter, flightStateMonitor and missionStatus
        // come before the forwarders, and missionExecutor before the flight-state stream.
        teardownPlugin();
        flushPendingMessengers();
        initCommands();
        initFlightState();
        initMedia();
        initMissionStatus();
        initTelemetryMonitor();
        initMissionExecutor();
        initSensors();
        initVideoSession();
        initFlightStateStream();
    }

    private void teardownPlugin() {
        analytics = new CrashlyticsAnalytics(com.crashlytics.android.answers.Answers.getInstance());
    }

    /**
     * telemetryStore is the gateway shared by ConnectionStateSource, TelemetryController and the
     * connect command.
     */
    private void flushPendingMessengers() {
        telemetryStore = new DefaultConnectionGateway();
        telemetryStream = new ConnectionStateSource(telemetryStore, Schedulers.io());
    }

    private void initCommands() {
        // missionController gets the same TelemetryController that the forwarders and the
        // flight-state stream use.
        commandRouter = new TelemetryController(new DefaultTelemetryGateway(), telemetryStore);
        missionController.setRxTelemetry2(commandRouter);
    }

    private void initFlightState() {
        flightStateMonitor = new CameraController(new DefaultCameraGateway(), analytics);
        missionController.setCameraController(flightStateMonitor);
        missionController.setRcLink(new DefaultSt16Gateway());
    }

    private void initMedia() {
        // One TextValue is shared: the take-off controller fills it, and startMission reads it.
        mediaTracker = new TextValue();
        missionController.setDataflashController(mediaTracker);
    }

    private void initMissionStatus() {
        missionStatus = new MissionController(new DefaultActionGateway(), new DefaultMissionGateway(), analytics);
    }

    private void initTelemetryMonitor() {
        telemetryMonitor = new TelemetryForwarder(getDroneStateTracker(), telemetryStream, commandRouter, flightStateMonitor);
    }

    private void initMissionExecutor() {
        missionExecutor = new MissionProgressForwarder(getDroneStateTracker(), getCommandManager(), commandRouter, missionStatus, flightStateMonitor);
    }

    private void initSensors() {
        sensorHub = new CaptureForwarder(getCommandManager(), flightStateMonitor);
        // Started immediately; onDestroy stops it.
        sensorHub.start();
    }

    private void initVideoSession() {
        videoSession = new DefaultVideoPlayer();
    }

    /**
     * StateEventTransformer only reacts to FlyingTrigger, Position and MissionProgress items, so
     * other item types from these sources have no effect there.
     */
    @SuppressWarnings("unchecked")
    private void initFlightStateStream() {
        StateEventTransformer stateEventTransformer = new StateEventTransformer();
        FlyingStateTransformer flyingStateTransformer = new FlyingStateTransformer(new FlyingStateMachine());
        flightStateSubscription = Flowable.mergeArray(
                commandRouter.flightStates(),
                commandRouter.positions(),
                commandRouter.missions(),
                commandRouter.inAirStates()
                        .distinct()
                        .map(inAir -> inAir ? FlyingTrigger.IN_AIR : FlyingTrigger.ON_GROUND)
                        .filter(EnumEqualsPredicate.of(FlyingTrigger.IN_AIR)),
                missionStatus.getFlyingStateUpdates(),
                missionStatus.getMissionUpdates(),
                missionExecutor.observeProgress())
                .compose(stateEventTransformer)
                .compose(flyingStateTransformer)
                .map(FlyingState::getFlyingState)
                .hide()
                .subscribeOn(Schedulers.computation())
                .subscribe(
                        PluginStateConsumer.of(droneStateTracker),
                        (e) -> LOG.error("Error in rx sub", e));
    }

    @Override
    protected void registerVideoSurface(Surface s) {
        // The executor runs on the calling thread instead of being returned as a command.
        new VideoStartExecutor(videoSession, s).execute();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The SDK connection is removed before the base class handles the unbind.
        Connection.removeConnection();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        // Each step checks for null, because onPluginInitialized may not have run. missionRecord
        // also stays null until the first startMission.
        stopTelemetry();
        stopSensors();
        stopMission();

        super.onDestroy();
    }

    private void stopTelemetry() {
        if (telemetryMonitor != null) {
            telemetryMonitor.stopForwarding();
        }
        if (flightStateSubscription != null) {
            flightStateSubscription.dispose();
        }
    }

    private void stopSensors() {
        if (sensorHub != null) {
            sensorHub.stop();
        }
    }

    private void stopMission() {
        if (missionRecord != null) {
            getMessageBus().removeListener(missionRecord);
        }
    }
}
