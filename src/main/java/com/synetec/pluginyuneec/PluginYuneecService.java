/*
 * Runs the drone plugin as a service. It supplies the drone state tracker, the take-off item
 * controller and a command factory whose commands wrap executors around shared controllers.
 * onPluginInitialized builds those controllers and forwarders once, in a fixed order, and wires
 * several of them into takeOffPlugin. A merged telemetry and mission stream is folded through
 * StateEventTransformer and a flying-state machine into flying-state updates on the tracker.
 * startMission opens a per-mission DataFlashWriter on the message bus, and onUnbind and onDestroy
 * tear down the SDK connection, the stream, the forwarders and that writer.
 */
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
    private ConnectionGateway connectionGateway;
    /**
     * Built on connectionGateway with the io scheduler, then passed to every connect command and
     * to the telemetry forwarder.
     */
    private ConnectionStateSource connectionStateSource;
    private VideoPlayer videoPlayer;
    private TelemetryController telemetryController;
    private CameraController cameraController;
    private MissionController missionController;
    private TelemetryForwarder telemetryForwarder;
    private CaptureForwarder captureForwarder;
    private MissionProgressForwarder missionProgressForwarder;
    private TakeOffPlugin takeOffPlugin;

    /**
     * The download that abortFetchMissionPictures cancels. It is null when none has been started
     * or after an abort.
     */
    private PicturesDownloadExecutor downloadExecutor;
    /**
     * Writer for the current mission file, registered as a message bus listener. It is null until
     * the first startMission and is replaced by each later one.
     */
    private DataFlashWriter missionRecord;
    private AnalyticsListener analytics;

    private File lastMissionFile;
    private TextValue lastSeenMediaPath;
    /**
     * Disposed in onDestroy. It stays null if initFlightStateStream never ran.
     */
    private Disposable flightStateSubscription;

    @Override
    protected DroneStateTracker createDroneStateManager() {

        // The handler becomes the default for every thread in the process that has no handler of
        // its own.
        installExceptionHandler();

        return new DroneStateTracker(new DroneState());
    }

    private void installExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new ZmqExceptionHandler());
    }

    @Override
    protected CommandFactory createCommandFactory() {
        // Each method builds a fresh command on every call and reads the service fields at that
        // moment, so a command built before onPluginInitialized receives null controllers.
        return new DefaultCommands() {
            @Override public ChannelCommand takePicture() {
                return new TakePictureExecutor(cameraController);
            }
            @Override public ChannelCommand returnToLaunch() {
                return new ReturnHomeExecutor(getDroneStateTracker(), missionController);
            }
            @Override public ChannelCommand abortReturnToLaunch() {
                return new LandingAbortExecutor(getDroneStateTracker(), missionController);
            }
            @Override public ChannelCommand abortMission() {
                return new AbortExecutor(getDroneStateTracker(), missionController);
            }

            // Once the items have started, the known drone state is sent again, so the connection item
            // also hears of a drone that connected before the list began.
            @Override public ChannelCommand beginTakeoffItemList(MissionMode missionMode){ return getTakeOffItemController().createMissionCommand(missionMode).andThen(cb -> getDroneStateTracker().sendAll());}
            @Override public ChannelCommand endTakeoffItemList() { return getTakeOffItemController().createClearCommand();}

            @Override public ChannelCommand listMissionPictures(File file) {
                return new PicturesListExecutor(getResources(),
                        new MissionPicturesLister(cameraController, file));
            }
            @Override public ChannelCommand fetchMissionPictures(File file) {
                // The executor is kept so a later abortFetchMissionPictures() can cancel it. A
                // second fetch replaces the reference without cancelling the earlier download.
                downloadExecutor = new PicturesDownloadExecutor(getApplicationContext(), getCommandManager(), cameraController, file);
                return downloadExecutor;
            }
            @Override public ChannelCommand abortFetchMissionPictures() {
                // Checking and then clearing downloadExecutor means a repeated abort, or an abort
                // with nothing pending, does nothing.
                return new ChannelCommand() {
                    @Override
                    public void execute() {
                        if (downloadExecutor != null) {
                            downloadExecutor.cancelDownload();
                            downloadExecutor = null;
                        }
                    }
            };}

            @Override public ChannelCommand enableVideo() { return new LiveStreamStartExecutor(videoPlayer); }
            @Override public ChannelCommand disableVideo() { return new VideoStopExecutor(videoPlayer); }

            // Every connect command gets a new DefaultInfoGateway, while the connection gateway,
            // state source and controllers are the shared instances.
            @Override public ChannelCommand connect() {
                return new ConnectionExecutor(
                        connectionGateway,
                        getDroneStateTracker(),
                        connectionStateSource,
                        telemetryController,
                        cameraController,
                        new DefaultInfoGateway());
            }
            @Override public ChannelCommand disconnect() {
                return new DisconnectExecutor();
            }
            // The chained step, run after the upload executor, stores the mission in takeOffPlugin
            // as its last mission.
            @Override public ChannelCommand uploadMission(Mission mission) {
                return new MissionUploadExecutor(
                        getCommandManager(),
                        telemetryController,
                        missionController,
                        mission,
                        missionProgressForwarder)
                        .andThen(cb -> takeOffPlugin.setLastMission(mission));
            }

            @Override public ChannelCommand startMission(final File file, final MissionMode missionMode) {
                lastMissionFile = file;
                // Recording is set up when the command is built, not when it executes: the writer
                // is replaced and the media path is written right away.
                replaceMissionRecord(file, missionMode);
                recordLastSeenMedia();

                // The steps are the end of the take-off item list, then progress forwarding into
                // the same file, then the mission start.
                return endTakeoffItemList()
                        .andThen(ignored -> missionProgressForwarder.start(file))
                        .andThen(new MissionStartExecutor(getDroneStateTracker(), missionController, file));
            }

            @Override
            public ChannelCommand startVideoStream(Surface surface) {
                return new VideoStartExecutor(videoPlayer, surface);
            }

            private void replaceMissionRecord(File file, MissionMode missionMode) {
                // Unregistering the old writer first keeps bus messages from reaching both the old
                // and the new mission file.
                getMessageBus().removeListener(missionRecord);
                missionRecord = new DataFlashWriter(missionMode, null, file);
                getMessageBus().addListener(missionRecord);
            }

            // Needs lastSeenMediaPath, so it must not run before onPluginInitialized.
            private void recordLastSeenMedia() {
                switch (lastSeenMediaPath.getState()) {
                    case SET:
                        missionRecord.writeEvent(lastSeenMediaPath.getValue());
                        break;
                    // Any state other than SET or EMPTY logs an error and then falls through into
                    // the EMPTY case, so the record still gets "empty".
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
        // The init steps in onPluginInitialized call setters on takeOffPlugin, so it must
        // exist before they run.
        takeOffPlugin = new TakeOffPlugin(getApplicationContext(), getCommandManager(), getMessageBus(), new DefaultInfoGateway());
        return takeOffPlugin;
    }

    @Override
    protected void onPluginInitialized() {
        LOG.debug("Plugin service initialized");
        LOG.debug("Yuneec SDK Version: {}", "v0.14.5-1");

        // Order matters. analytics comes before the camera and mission controllers, and
        // connectionGateway before telemetryController. telemetryController, cameraController and
        // missionController come before the forwarders, and missionProgressForwarder before the
        // flight-state stream.
        initAnalytics();
        initConnection();
        initTelemetry();
        initCamera();
        initMedia();
        initMissionController();
        initTelemetryForwarder();
        initMissionProgressForwarder();
        initCaptureForwarder();
        initVideoPlayer();
        initFlightStateStream();
    }

    private void initAnalytics() {
        analytics = new CrashlyticsAnalytics(com.crashlytics.android.answers.Answers.getInstance());
    }

    /**
     * connectionGateway is the gateway shared by ConnectionStateSource, TelemetryController and the
     * connect command.
     */
    private void initConnection() {
        connectionGateway = new DefaultConnectionGateway();
        connectionStateSource = new ConnectionStateSource(connectionGateway, Schedulers.io());
    }

    private void initTelemetry() {
        // takeOffPlugin gets the same TelemetryController that the forwarders and the
        // flight-state stream use.
        telemetryController = new TelemetryController(new DefaultTelemetryGateway(), connectionGateway);
        takeOffPlugin.setRxTelemetry(telemetryController);
    }

    private void initCamera() {
        cameraController = new CameraController(new DefaultCameraGateway(), analytics);
        takeOffPlugin.setCameraController(cameraController);
        takeOffPlugin.setRcLink(new DefaultSt16Gateway());
    }

    private void initMedia() {
        // One TextValue is shared: the take-off controller fills it, and startMission reads it.
        lastSeenMediaPath = new TextValue();
        takeOffPlugin.setLastSeenMediaPath(lastSeenMediaPath);
    }

    private void initMissionController() {
        // Every mission command built by the factory, from return-home to start, acts through this
        // one controller and its two gateways.
        missionController = new MissionController(new DefaultActionGateway(), new DefaultMissionGateway(), analytics);
    }

    private void initTelemetryForwarder() {
        // Built but not started here; onDestroy calls stopForwarding on it.
        telemetryForwarder = new TelemetryForwarder(getDroneStateTracker(), connectionStateSource, telemetryController, cameraController);
    }

    private void initMissionProgressForwarder() {
        missionProgressForwarder = new MissionProgressForwarder(getDroneStateTracker(), getCommandManager(), telemetryController, missionController, cameraController);
    }

    private void initCaptureForwarder() {
        captureForwarder = new CaptureForwarder(getCommandManager(), cameraController);
        // Started at once, unlike the telemetry forwarder, and stopped again in onDestroy.
        captureForwarder.start();
    }

    private void initVideoPlayer() {
        videoPlayer = new DefaultVideoPlayer();
    }

    /**
     * Turns mixed telemetry, mission and progress events into flying-state types on the tracker.
     * StateEventTransformer converts the merged items into FlyingTriggers, FlyingStateTransformer
     * runs those through a FlyingStateMachine to FlyingStates, and each resulting type goes to
     * PluginStateConsumer. Subscription happens on the computation scheduler. An error is logged
     * and, as with any Rx error, ends the stream, so no later states arrive on this subscription.
     */
    @SuppressWarnings("unchecked")
    private void initFlightStateStream() {
        StateEventTransformer stateEventTransformer = new StateEventTransformer();
        FlyingStateTransformer flyingStateTransformer = new FlyingStateTransformer(new FlyingStateMachine());
        // In-air states pass distinct before mapping, so at most one true and one false ever get
        // through. After the filter, IN_AIR is emitted once, the first time the drone reports
        // being airborne, and this source never emits ON_GROUND.
        flightStateSubscription = Flowable.mergeArray(
                telemetryController.flightStates(),
                telemetryController.positions(),
                telemetryController.missions(),
                telemetryController.inAirStates()
                        .distinct()
                        .map(inAir -> inAir ? FlyingTrigger.IN_AIR : FlyingTrigger.ON_GROUND)
                        .filter(EnumEqualsPredicate.of(FlyingTrigger.IN_AIR)),
                missionController.getFlyingStateUpdates(),
                missionController.getMissionUpdates(),
                missionProgressForwarder.observeProgress())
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
        // Unlike startVideoStream, which returns a command, this executes the start executor on
        // the given surface immediately.
        new VideoStartExecutor(videoPlayer, s).execute();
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
        stopCaptureForwarder();
        removeMissionRecord();

        super.onDestroy();
    }

    private void stopTelemetry() {
        if (telemetryForwarder != null) {
            telemetryForwarder.stopForwarding();
        }
        if (flightStateSubscription != null) {
            // Disposing ends the merged flight-state stream, so no further states reach the
            // tracker.
            flightStateSubscription.dispose();
        }
    }

    private void stopCaptureForwarder() {
        if (captureForwarder != null) {
            captureForwarder.stop();
        }
    }

    private void removeMissionRecord() {
        if (missionRecord != null) {
            // Only unregisters the writer; the field keeps its reference.
            getMessageBus().removeListener(missionRecord);
        }
    }
}
