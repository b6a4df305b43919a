/*
 * Tests the Yuneec plug-in end to end under Robolectric, through a PluginHost that sends protocol
 * commands and collects the messages the plug-in answers with. The Yuneec SDK classes here keep
 * static fields (answerWith, sentItems, call counters, listeners), so tests read what was sent to
 * the drone and play drone telemetry by calling its listeners. Waits replay that telemetry (hover,
 * fly, descendTo) until the awaited message arrives. startSurvey gives the shared flow: connect,
 * see the drone landed, upload the survey, start it. Because the SDK state is static, the @After
 * method must restore the answers for later tests.
 */
package com.synetec.pluginyuneec;

import static com.yuneec.sdk.MissionItem.CameraAction.TAKE_PHOTO;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.HOLD;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.LAND;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.OFFBOARD;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.RETURN_TO_LAUNCH;
import static com.yuneec.sdk.Telemetry.FlightMode.FlightModeID.TAKEOFF;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.synetec.coreutils.GeoMath;
import com.synetec.coreutils.dataflash.DataFlashReaderFactory;
import com.synetec.coreutils.dataflash.fields.DataflashRecord;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.CircularWaypointMissionItem;
import com.synetec.datastructs.mission.GimbalPitchMissionItem;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.MissionItem.PropertyFlag;
import com.synetec.datastructs.mission.SpeedMissionItem;
import com.synetec.datastructs.mission.TakeoffMissionItem;
import com.synetec.datastructs.mission.TriggerMode;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.plugin.utils.StopMissionIntentService;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.AbortMissionCommand;
import com.synetec.libplugins.protocol.command.AbortReturnToLaunchCommand;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.GenerateMissionCommand;
import com.synetec.libplugins.protocol.command.ReturnToLaunchCommand;
import com.synetec.libplugins.protocol.command.StartMissionCommand;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.response.MissionUploadedMessage;
import com.synetec.libplugins.protocol.message.response.WaypointMissionStateMessage;
import com.synetec.libplugins.ui.SingleStateCardView;
import com.yuneec.sdk.Action;
import com.yuneec.sdk.MissionItem;
import com.yuneec.sdk.Telemetry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class MissionTest {

    /**
     * B lies 0.0004° of longitude east of A, about 30.6 m at this latitude, so photos every 10 m
     * fall at 0, 10 and 20 m from A before B is reached.
     */
    private static final Position A = new Position(46.5, 6.5, 30.0);
    private static final Position B = new Position(46.5, 6.5004, 30.0);
    /**
     * ROI has no altitude and lies north of the middle of the line from A to B, so the heading at
     * B points back toward it.
     */
    private static final Position ROI = new Position(46.5002, 6.5002);

    /**
     * Holds the mission directory into which the plug-in writes its dataflash log.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PluginHost host;
    /**
     * Only the mission-run test builds the activity, to read its in-mission card.
     */
    private ActivityController<PluginYuneecActivity> screen;

    @After
    public void answerAgain() {
        if (screen != null)
            screen.destroy();
        // The SDK's answers are static, so a test that sets ERROR would make later tests fail if
        // they were not set back to SUCCESS here.
        com.yuneec.sdk.Mission.answerWith = com.yuneec.sdk.Mission.Result.ResultID.SUCCESS;
        Action.answerWith = Action.Result.ResultID.SUCCESS;
        if (host != null)
            host.close();
    }

    @Test
    public void uploadSendsTheTranslatedMissionWithPhotoWaypoints() throws Exception {
        host = new PluginHost();
        host.connectDrone();

        host.send(new GenerateMissionCommand(survey()));
        // hover is replayed during the wait so the plug-in has a drone position and home when it
        // builds the take-off item.
        assertEquals(ErrorDescriptor.ErrorCode.NO_ERROR,
                host.await(MissionUploadedMessage.class, m -> true, MissionTest::hover).getErrorDescriptor().getErrorCode());

        List<MissionItem> sent = com.yuneec.sdk.Mission.sentItems;
        // Take-off above the drone, speed, A (with the gimbal item), two photo items on the way, B.
        assertEquals(Arrays.asList(null, null, TAKE_PHOTO, TAKE_PHOTO, TAKE_PHOTO, null),
                sent.stream().map(MissionItem::getCameraAction).collect(Collectors.toList()));
        // The take-off latitude equals the 46.4999 that hover reports, so the take-off point is
        // placed at the drone's position, not at A.
        assertEquals(46.4999, sent.get(0).getLatitudeDeg(), 1e-9);
        assertEquals(20f, sent.get(0).getRelativeAltitudeM(), 0f);
        assertEquals(5f, sent.get(1).speedMS, 0f);
        // A gimbal pitch of 45 in the mission reaches the drone as -45.
        assertEquals(-45f, sent.get(2).getGimbalPitchDeg(), 0f);
        // With a 10 m trigger interval, the two photo items sit 10 m and 20 m from A, each within
        // 0.1 m.
        assertEquals(10.0, GeoMath.distanceMeters(A.getLatitude(), A.getLongitude(),
                sent.get(3).getLatitudeDeg(), sent.get(3).getLongitudeDeg()), 0.1);
        assertEquals(20.0, GeoMath.distanceMeters(A.getLatitude(), A.getLongitude(),
                sent.get(4).getLatitudeDeg(), sent.get(4).getLongitudeDeg()), 0.1);
        // Under REGION_OF_INTEREST heading, the last item's gimbal yaw is the bearing from B to
        // the ROI.
        assertEquals((float) GeoMath.bearing(B.getLatitude(), B.getLongitude(), ROI.getLatitude(), ROI.getLongitude()),
                sent.get(5).getGimbalYawDeg(), 1e-3f);
    }

    @Test
    public void uploadThatFailsAnswersWithTheError() throws Exception {
        host = new PluginHost();
        host.connectDrone();

        // An item the converter does not take: nothing reaches the drone.
        com.yuneec.sdk.Mission.sentItems = null;
        // A circular waypoint is refused before any upload, so the answer carries MISSION_GENERATE
        // and sentItems stays null.
        Mission orbit = new Mission(Collections.singletonList(new CircularWaypointMissionItem(A, 20.0)),
                TriggerMode.DISTANCE, HeadingMode.REGION_OF_INTEREST, Collections.emptyList());
        host.send(new GenerateMissionCommand(orbit));
        assertEquals(ErrorDescriptor.ErrorCode.MISSION_GENERATE,
                host.await(MissionUploadedMessage.class, m -> true, MissionTest::hover).getErrorDescriptor().getErrorCode());
        assertNull(com.yuneec.sdk.Mission.sentItems);

        // The drone refuses the upload.
        host.messages.clear();
        // The earlier answer was cleared above so the next await cannot return it; with ERROR the
        // stubbed SDK refuses the upload.
        com.yuneec.sdk.Mission.answerWith = com.yuneec.sdk.Mission.Result.ResultID.ERROR;
        host.send(new GenerateMissionCommand(survey()));
        assertEquals("Failed to upload mission to drone",
                host.await(MissionUploadedMessage.class, m -> true, MissionTest::hover).getErrorDescriptor().getProductMessage());
    }

    @Test
    public void missionRunsWithItsLogAndNotificationThenReturnsHome() throws Exception {
        File dir = new File(folder.getRoot(), "mission");
        // For the survey this returns 6: take-off, speed, A, two photo items and B.
        int total = startSurvey(dir);
        ShadowService service = shadowOf(host.service.get());
        screen = Robolectric.buildActivity(PluginYuneecActivity.class).setup();
        Start.connectDrone(screen.get(), "H520");
        SingleStateCardView inMission = screen.get().findViewById(R.id.in_mission_single_state_view);

        // The first waypoint is the third drone item, after the take-off and the speed.
        List<Integer> waypoints = new ArrayList<>();
        // current runs from 1 to 5 for a total of 6; the last report is sent only after the
        // notification and the in-mission card are checked.
        for (int current = 1; current < total; current++)
            waypoints.add(progress(current, total));
        // The plug-in's service runs in the foreground with a notification while the mission is
        // under way.
        waitFor(() -> service.getLastForegroundNotification() != null && !service.isForegroundStopped());
        waitFor(() -> "Yes".equals(inMission.getValue()));
        // The count is taken before the last item is reported, because reaching the end makes the
        // plug-in ask for the return home.
        int returns = Action.returnToLaunchCalls;
        waypoints.add(progress(total, total));

        // Drone items map to the mission's waypoints: take-off 0, speed and A 1, photos and B 2, end 3.
        assertEquals(Arrays.asList(1, 1, 2, 2, 2, 3), waypoints);
        waitFor(() -> Action.returnToLaunchCalls == returns + 1);
        // Once the mission is over, the service leaves the foreground and the card goes back to
        // "No".
        waitFor(service::isForegroundStopped);
        waitFor(() -> "No".equals(inMission.getValue()));
        host.await(FlyingStateMessage.class, m -> m.getFlyingStateType() == FlyingStateType.GOING_TO_LAND);
        // A copy is taken so the checks below read a fixed list while the host keeps receiving
        // messages.
        List<Message> flight = new ArrayList<>(host.messages);
        List<FlyingStateType> flown = new ArrayList<>();
        // Repeated reports of the same state are collapsed, leaving only the changes of state in
        // order.
        for (Message message : flight)
            if (message instanceof FlyingStateMessage && (flown.isEmpty()
                    || flown.get(flown.size() - 1) != ((FlyingStateMessage) message).getFlyingStateType()))
                flown.add(((FlyingStateMessage) message).getFlyingStateType());
        assertEquals(Arrays.asList(FlyingStateType.LANDED, FlyingStateType.TAKING_OFF, FlyingStateType.GOING_TO_MISSION,
                FlyingStateType.IN_WAYPOINT_MISSION, FlyingStateType.GOING_TO_LAND), flown);
        long start = System.currentTimeMillis();
        // The altitude starts at 50 m and drops by 1 m every 500 ms, 2 m/s, replayed until the
        // plug-in reports LANDING.
        expect(FlyingStateType.LANDING, () -> descendTo(50f - (System.currentTimeMillis() - start) / 500f));
        // On the ground in RETURN_TO_LAUNCH, the state becomes LANDED.
        expect(FlyingStateType.LANDED, () -> fly(RETURN_TO_LAUNCH, false));

        // One recording, from the take-off to the last waypoint, with a record for each waypoint state.
        List<String> expected = Arrays.asList("LastImageRecord T empty", "MissionRecord T AUTO 0.0",
                "FlyingStateRecord T TAKING_OFF", "FlyingStateRecord T IN_WAYPOINT_MISSION", "WaypointRecord T 3 false");
        // The expected lines are given so the reader can poll until the log holds them.
        List<String> log = readLog(new File(dir, "dataflash.log"), expected);
        assertTrue(log.toString(), log.containsAll(expected));
        // Exactly one MissionRecord shows one recording for the whole flight.
        assertEquals(log.toString(), 1, log.stream().filter(line -> line.startsWith("MissionRecord")).count());
        // Each WaypointMissionStateMessage sent to the host has one WaypointRecord in the log.
        assertEquals(log.toString(), flight.stream().filter(m -> m instanceof WaypointMissionStateMessage).count(),
                log.stream().filter(line -> line.startsWith("WaypointRecord")).count());
    }

    @Test
    public void missionStartsEvenWhenArmingIsRefused() throws Exception {
        host = new PluginHost();
        host.connectDrone();
        // With ERROR the SDK refuses to arm; the test expects startMission to be called once all
        // the same.
        Action.answerWith = Action.Result.ResultID.ERROR;
        int started = com.yuneec.sdk.Mission.startMissionCalls;

        host.send(new StartMissionCommand(folder.getRoot(), MissionMode.WAYPOINT));
        waitFor(() -> com.yuneec.sdk.Mission.startMissionCalls == started + 1);
    }

    @Test
    public void stopActionOfTheNotificationPausesAndReturnsHome() throws Exception {
        int total = startSurvey(new File(folder.getRoot(), "mission"));
        // Reporting the first three items puts the mission under way, so the foreground
        // notification is shown.
        for (int current = 1; current <= 3; current++)
            progress(current, total);
        ShadowService plugin = shadowOf(host.service.get());
        waitFor(() -> plugin.getLastForegroundNotification() != null && !plugin.isForegroundStopped());
        Notification notification = plugin.getLastForegroundNotification();
        // The first action of the notification is the stop action; its saved Intent carries the
        // extras the stop service needs.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

        // The host app's receiver of the stop broadcast starts the service with its extras.
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that getNextStartedService returns the start made on the next line.
        shadowOf(app).clearStartedServices();
        app.startService(new Intent(app, StopMissionIntentService.class).putExtras(stop));
        // Recorded so the stop service can be shown at the end to leave no binding behind.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        int paused = com.yuneec.sdk.Mission.pauseMissionCalls;
        int returns = Action.returnToLaunchCalls;
        // Android hands the start to the service's worker thread.
        Intent started = shadowOf(app).getNextStartedService();
        IntentServiceController<StopMissionIntentService> stopper = Robolectric
                .buildIntentService(StopMissionIntentService.class, started).create();
        stopper.get().onStartCommand(started, 0, 1);

        // Android ends the service once it stops itself, so it must not stop before the plug-in
        // answers, which needs the main thread; given time, it asks, lets go and stops.
        Thread.sleep(300);
        assertFalse(shadowOf(stopper.get()).isStoppedBySelf());
        // Stopping both pauses the mission and asks for the return home, each exactly once.
        waitFor(() -> com.yuneec.sdk.Mission.pauseMissionCalls == paused + 1 && Action.returnToLaunchCalls == returns + 1);
        waitFor(() -> shadowOf(stopper.get()).isStoppedBySelf());
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
        waitFor(plugin::isForegroundStopped);
        stopper.destroy();
    }

    @Test
    public void flyingStateFollowsTheFlightAndRulesTheInterventions() throws Exception {
        // Covers how the plug-in derives the flying state from flight mode and in-air reports, and
        // which drone actions each state allows.
        host = new PluginHost();
        host.connectDrone();
        int paused = com.yuneec.sdk.Mission.pauseMissionCalls;
        int returns = Action.returnToLaunchCalls;

        // The drone reports one change at a time: the plug-in samples each of its streams on its own.
        expect(FlyingStateType.LANDED, () -> fly(HOLD, false));
        host.send(new ReturnToLaunchCommand());
        host.messages.clear();
        // The broadcast's answer is awaited so the earlier return-home command has had time to be
        // handled before checking that, on the ground, it did not reach the drone.
        host.send(new BroadcastCommand());
        host.await(ConnectedDroneMessage.class);
        assertEquals(returns, Action.returnToLaunchCalls);
        expect(FlyingStateType.TAKING_OFF, () -> fly(TAKEOFF, false));
        expect(FlyingStateType.LANDED, () -> fly(HOLD, false));
        // OFFBOARD on the ground is left to settle for 500 ms before the drone is reported in the
        // air.
        fly(OFFBOARD, false);
        Start.runFor(500);
        // In the air in a mode it does not follow, the state is not known: it resyncs.
        expect(FlyingStateType.UNKNOWN, () -> fly(OFFBOARD, true));
        expect(FlyingStateType.LOITERING, () -> fly(HOLD, true));

        // No mission runs and the drone is not landing: only the return home is asked.
        host.send(new AbortMissionCommand());
        host.send(new AbortReturnToLaunchCommand());
        host.send(new ReturnToLaunchCommand());
        waitFor(() -> Action.returnToLaunchCalls == returns + 1);
        assertEquals(paused, com.yuneec.sdk.Mission.pauseMissionCalls);

        expect(FlyingStateType.GOING_TO_LAND, () -> fly(RETURN_TO_LAUNCH, true));
        // Aborting the return home pauses the mission and leaves the drone loitering.
        host.send(new AbortReturnToLaunchCommand());
        waitFor(() -> com.yuneec.sdk.Mission.pauseMissionCalls == paused + 1);
        host.await(FlyingStateMessage.class, m -> m.getFlyingStateType() == FlyingStateType.LOITERING);
        expect(FlyingStateType.LANDING, () -> fly(LAND, true));
        expect(FlyingStateType.LANDED, () -> fly(LAND, false));
        // A second take-off is followed as the first.
        expect(FlyingStateType.TAKING_OFF, () -> fly(TAKEOFF, false));

        // Once the service is destroyed, the drone's reports no longer reach its flying state.
        host.close();
        host = null;
        // Cleared so only log lines produced after the host is closed are checked.
        Crashlytics.messages.clear();
        fly(LAND, true);
        Start.runFor(1000);
        // No "Ignoring: FLYING_STATE" line shows the report was not handled as a flying state
        // change at all.
        assertTrue(Crashlytics.messages.stream().noneMatch(line -> line.contains("Ignoring: FLYING_STATE")));
    }

    /** Connects the landed drone, uploads the survey, starts it; returns the number of items sent. */
    private int startSurvey(File dir) throws Exception {
        host = new PluginHost();
        host.connectDrone();
        // The drone must be seen landed before the survey is uploaded and started.
        expect(FlyingStateType.LANDED, () -> fly(HOLD, false));
        host.send(new GenerateMissionCommand(survey()));
        // hover gives the plug-in the position it needs to place the take-off item.
        host.await(MissionUploadedMessage.class, m -> true, MissionTest::hover);
        int armed = Action.armCalls;
        int started = com.yuneec.sdk.Mission.startMissionCalls;
        host.send(new StartMissionCommand(dir, MissionMode.WAYPOINT));
        waitFor(() -> com.yuneec.sdk.Mission.startMissionCalls == started + 1);
        // Starting the mission arms the drone exactly once before startMission.
        assertEquals(armed + 1, Action.armCalls);
        return com.yuneec.sdk.Mission.sentItems.size();
    }

    /** A survey: take-off, speed, photos every 10 m from A to B, gimbal pitch, heading to a point. */
    private static Mission survey() {
        WaypointMissionItem first = new WaypointMissionItem(A, new Attitude(90.0, 0.0, 0.0));
        // BEGIN_CAPTURE on A and END_CAPTURE on B bound the stretch where photos are taken.
        first.getProperties().add(PropertyFlag.BEGIN_CAPTURE);
        WaypointMissionItem last = new WaypointMissionItem(B, new Attitude(90.0, 0.0, 0.0));
        last.getProperties().add(PropertyFlag.END_CAPTURE);
        Mission mission = new Mission(Arrays.asList(
                new TakeoffMissionItem(20.0), new SpeedMissionItem(5.0), first, new GimbalPitchMissionItem(45.0), last),
                TriggerMode.DISTANCE, HeadingMode.REGION_OF_INTEREST, Collections.singletonList(ROI));
        // With DISTANCE triggering, a photo every 10 m.
        mission.setTriggerInterval(10.0);
        return mission;
    }

    /** Plays the drone reaching the item, once, as it reports it; returns the waypoint reported. */
    private int progress(int current, int total) {
        // A snapshot of the earlier messages, so the await returns only a state message sent for
        // this report.
        List<Message> before = new ArrayList<>(host.messages);
        com.yuneec.sdk.Mission.progressListener.onProgressCallback(current, total);
        return host.await(WaypointMissionStateMessage.class, m -> !before.contains(m))
                .getWaypointMissionState().getLastWaypointIndex();
    }

    /** Plays the drone on the ground or hovering near A, reporting its position and home. */
    private static void hover() {
        // The same point is sent as position and home, with a 400 m absolute altitude that
        // descendTo uses as ground level.
        Telemetry.Position position = new Telemetry.Position();
        position.latitudeDeg = 46.4999;
        position.longitudeDeg = 6.4999;
        position.absoluteAltitudeM = 400f;
        Telemetry.positionListener.onPositionCallback(position);
        Telemetry.homePositionListener.onHomePositionCallback(position);
    }

    private static void descendTo(float altitude) {
        Telemetry.Position position = new Telemetry.Position();
        position.latitudeDeg = 46.5;
        position.longitudeDeg = 6.5004;
        position.relativeAltitudeM = altitude;
        // Absolute altitude is kept at 400 m plus the relative one, matching the home altitude
        // that hover reports.
        position.absoluteAltitudeM = 400f + altitude;
        Telemetry.positionListener.onPositionCallback(position);
    }

    private static void fly(Telemetry.FlightMode.FlightModeID mode, boolean inAir) {
        Telemetry.FlightMode flightMode = new Telemetry.FlightMode();
        flightMode.flightModeID = mode;
        flightMode.flightModeStr = mode.name();
        // In-air is reported before the flight mode, one stream after the other.
        Telemetry.inAirListener.onIsInAirCallback(inAir);
        Telemetry.flightModeListener.onFlightModeCallback(flightMode);
    }

    /** Waits for the flying state while the drone reports its state again and again. */
    private void expect(FlyingStateType state, Runnable drone) {
        // Cleared so a state reported earlier cannot satisfy the wait.
        host.messages.clear();
        host.await(FlyingStateMessage.class, m -> m.getFlyingStateType() == state, drone);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Checks up to 200 times, running Start.runFor(50) between checks; the final assertTrue
        // fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Start.runFor(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Reads the log back with the library's reader, one line per record, once it holds the given lines. */
    private static List<String> readLog(File file, List<String> expected) {
        List<String> lines = new ArrayList<>();
        // Up to 100 attempts, each re-reading the whole file, since the plug-in may still be
        // writing it.
        for (int i = 0; i < 100 && !lines.containsAll(expected); i++) {
            Start.runFor(50);
            lines.clear();
            try (InputStream in = new FileInputStream(file)) {
                for (DataflashRecord record : new DataFlashReaderFactory().open(in).read().blockingIterable())
                    // A format record (FMT) serializes to null: it only describes the records after it.
                    if (record.serialize(() -> "T") != null)
                        lines.add(record.getClass().getSimpleName() + " "
                                + String.join(" ", record.serialize(() -> "T").toList().blockingGet()));
            } catch (Exception e) {
                // A failed read, as when the file does not exist yet, becomes a line, so the
                // failing assertion shows it.
                lines.add(e.toString());
            }
        }
        return lines;
    }
}
