/*
 * Runs the waypoint take-off checklist end to end against the SDK classes, whose answers are
 * static fields the test sets. playDrone sets versions and SD card space, and playHealth calls the
 * telemetry listeners with health, satellites and positions shaped by the healthy flag.
 * beginChecklist connects a PluginHost, begins the list and checks its nine item names. Each
 * expect then waits for an item message that matches exactly, handing playHealth to the wait. The
 * first test checks that a ready drone passes every item and that nothing more is reported after
 * the list ends. The second checks each failure text and its help, and checks that items recover.
 */
package com.synetec.pluginyuneec;

import static com.synetec.datastructs.takeoffItem.TakeOffItemState.STATE_FAILED;
import static com.synetec.datastructs.takeoffItem.TakeOffItemState.STATE_SUCCEEDED;
import static com.synetec.datastructs.takeoffItem.TakeOffItemState.STATE_WARNING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.mission.HeadingMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.TakeoffMissionItem;
import com.synetec.datastructs.mission.TriggerMode;
import com.synetec.datastructs.mission.WaypointMissionItem;
import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.datastructs.takeoffItem.TakeOffItemState;
import com.synetec.libplugins.protocol.command.BeginTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.EndTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.GenerateMissionCommand;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.response.TakeOffItemMessage;
import com.synetec.libplugins.protocol.message.response.TakeoffItemListMessage;
import com.yuneec.sdk.Camera;
import com.yuneec.sdk.Connection;
import com.yuneec.sdk.Info;
import com.yuneec.sdk.Telemetry;
import com.yuneec.sdk.YuneecSt16;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakeOffChecklistTest {

    /**
     * Created anew by beginChecklist in each test and closed at the end of that test.
     */
    private PluginHost host;
    /** What the drone reports on each loop: all checks fine, or calibration, home and GNSS not. */
    private volatile boolean healthy;

    /**
     * The SDK classes keep their answers in static fields shared by all tests. Restoring fresh
     * objects, SUCCESS results and an unset media directory after each test stops one test's drone
     * from leaking into the next.
     */
    @After
    public void resetDrone() {
        Camera.status = new Camera.Status();
        Info.version = new Info.Version();
        YuneecSt16.m4Version = new YuneecSt16.M4Version();
        YuneecSt16.answerWith = YuneecSt16.Result.ResultID.SUCCESS;
        com.yuneec.sdk.Mission.answerWith = com.yuneec.sdk.Mission.Result.ResultID.SUCCESS;
        System.clearProperty(Camera.MEDIA_DIR_PROPERTY);
    }

    @Test
    public void readyDronePassesEveryItemUntilTheListEnds() throws Exception {
        // A temporary directory holding one photo file is set as the camera's media directory. The
        // Camera item is then expected to report the camera as ready.
        File card = Files.createTempDirectory("card").toFile();
        new File(card, "YUN00001.jpg").createNewFile();
        System.setProperty(Camera.MEDIA_DIR_PROPERTY, card.getPath());
        // Autopilot 1.4.0 with 2000 MiB free. The first version is expected to pass and 1.3.9 to
        // fail.
        playDrone(1, 4, 0, 2000f);
        // Set before the checklist begins, so the first health reports already show calibration,
        // home point and GPS as fine.
        healthy = true;
        beginChecklist();
        host.send(new GenerateMissionCommand(mission()));

        expect("SYNETEC-CONNECTION", STATE_SUCCEEDED, "Drone connected", null);
        expect("SYNETEC-MISSIONUPLOADED", STATE_SUCCEEDED, "Mission uploaded", null);
        // The remote controller part reads 0.33.0 because playDrone sets only the minor field of
        // the remote controller version to 33.
        expect("YUNEEC-Firmware", STATE_SUCCEEDED, "Autopilot firmware 1.4.0, remote controller firmware 0.33.0", null);
        expect("YUNEEC-Calibration", STATE_SUCCEEDED, "Drone calibration is OK", null);
        expect("YUNEEC-RcStatus", STATE_SUCCEEDED, "Remote controller connected", null);
        expect("YUNEEC-HomeSet", STATE_SUCCEEDED, "Home point set", null);
        expect("YUNEEC-GNSS", STATE_SUCCEEDED, "GPS position OK", null);
        expect("YUNEEC-Camera", STATE_SUCCEEDED, "Camera is ready", null);
        // The free space 2000f is shown as a whole number of MiB.
        expect("YUNEEC-CameraStorage", STATE_SUCCEEDED, "SD card: 2000 MiB available", null);
        // Besides reporting, the camera items leave the camera in photo survey mode with JPG as
        // the photo format.
        assertEquals(Camera.Mode.PHOTO_SURVEY, Camera.mode);
        assertEquals(Camera.PhotoFormat.JPG, Camera.photoFormat);

        host.send(new EndTakeoffItemListCommand());
        // Commands run in turn: once the replay that follows END arrives, END has run.
        host.messages.clear();
        host.send(new BroadcastCommand());
        host.await(ConnectionStateMessage.class);
        // Cleared after the replay so that only messages sent after END are counted below.
        host.messages.clear();
        // After END the drone turns unfit and the remote controller stops answering, over 20
        // rounds of 50 ms. Any item message in that second would mean an item still reports after
        // the list has ended.
        healthy = false;
        YuneecSt16.answerWith = YuneecSt16.Result.ResultID.ERROR;
        for (int i = 0; i < 20; i++) {
            playHealth();
            Start.runFor(50);
        }
        assertTrue(host.messages.stream().noneMatch(TakeOffItemMessage.class::isInstance));
        host.close();
    }

    @Test
    public void unfitDroneFailsItsItemsWithTheirHelp() throws Exception {
        System.clearProperty(Camera.MEDIA_DIR_PROPERTY);
        // Autopilot 1.3.9 and 100 MiB free, with no media directory set, so firmware, camera and
        // storage all have a reason to fail.
        playDrone(1, 3, 9, 100f);
        healthy = false;
        beginChecklist();

        expect("YUNEEC-Firmware", STATE_FAILED, "Autopilot firmware 1.3.9, remote controller firmware 0.33.0",
                "Update the firmware of the H520 and of its remote controller to the latest version.");
        expect("YUNEEC-Calibration", STATE_WARNING, "Drone calibration is required",
                "Calibrate the compass, accelerometer, gyroscope and level of the drone before flying.");
        expect("YUNEEC-HomeSet", STATE_WARNING, "Home point not set",
                "Wait until the drone has a GPS position and has set its home point.");
        // The 3 in the text is the satellite count playHealth sends while healthy is false.
        expect("YUNEEC-GNSS", STATE_FAILED, "No GPS position (3 satellites)",
                "Move to an open area with a clear view of the sky and wait for more satellites.");
        expect("YUNEEC-Camera", STATE_WARNING, "Camera setup failed",
                "Check that the camera is attached and switched on, then restart the drone.");
        expect("YUNEEC-CameraStorage", STATE_WARNING, "Not enough space on the SD card: 100 MiB available, 900 MiB required",
                "Insert a working SD card with enough free space into the camera.");

        // The mission upload is told to fail before the mission is sent, so the upload item
        // reports a failure, with no help text.
        com.yuneec.sdk.Mission.answerWith = com.yuneec.sdk.Mission.Result.ResultID.ERROR;
        host.send(new GenerateMissionCommand(mission()));
        expect("SYNETEC-MISSIONUPLOADED", STATE_FAILED, "Mission upload failed", null);
        // Once the remote controller answers ERROR, its item moves from connected to a warning.
        YuneecSt16.answerWith = YuneecSt16.Result.ResultID.ERROR;
        expect("YUNEEC-RcStatus", STATE_WARNING, "Remote controller not connected",
                "Switch on the remote controller and pair it with the drone.");
        // Paired again, it passes again.
        host.messages.clear();
        YuneecSt16.answerWith = YuneecSt16.Result.ResultID.SUCCESS;
        expect("YUNEEC-RcStatus", STATE_SUCCEEDED, "Remote controller connected", null);
        // Calling the timeout of every registered connection listener plays a lost link, which
        // turns the connection item to failed.
        for (Connection.Listener listener : Connection.listeners)
            listener.onTimeoutCallback();
        expect("SYNETEC-CONNECTION", STATE_FAILED, "Drone not connected", null);
        host.close();
    }

    /** Connects the drone, then begins a waypoint checklist and checks the items it lists. */
    private void beginChecklist() throws Exception {
        // The item names are compared as a list, so both which items a waypoint checklist holds
        // and their order are fixed.
        host = new PluginHost();
        host.connectDrone();
        host.send(new BeginTakeoffItemListCommand(MissionMode.WAYPOINT));
        assertEquals(Arrays.asList("SYNETEC-CONNECTION", "SYNETEC-MISSIONUPLOADED", "YUNEEC-Firmware",
                "YUNEEC-Calibration", "YUNEEC-RcStatus", "YUNEEC-HomeSet", "YUNEEC-GNSS", "YUNEEC-Camera",
                "YUNEEC-CameraStorage"),
                host.await(TakeoffItemListMessage.class).getTakeOffItemList().getList().stream()
                        .map(TakeOffItem::getName).collect(Collectors.toList()));
    }

    /**
     * All four fields must match, so help is passed as null for items that are expected to carry
     * none.
     */
    private void expect(String name, TakeOffItemState state, String text, String help) {
        TakeOffItem item = new TakeOffItem(name, state, text, help);
        host.await(TakeOffItemMessage.class, m -> m.getTakeOffItem().equals(item), this::playHealth);
    }

    /** Sets what the drone reports when asked: autopilot version, remote controller 0.33.0, free space. */
    private static void playDrone(int major, int minor, int patch, float availableMib) {
        Info.version.autopilotSoftwareVendorMajor = major;
        Info.version.autopilotSoftwareVendorMinor = minor;
        Info.version.autopilotSoftwareVendorPatch = patch;
        // Only the minor part is set, so the other parts stay at the defaults of a fresh version
        // object, which the expected 0.33.0 text relies on.
        YuneecSt16.m4Version.minor = 33;
        Camera.status.storageOk = true;
        Camera.status.availableStorageMib = availableMib;
        // Total space is fixed at 4000 MiB; the tests vary only the available space.
        Camera.status.totalStorageMib = 4000f;
    }

    /** Plays the drone's health, satellites and position, as it sends them many times a second. */
    private void playHealth() {
        // Gyroscope, accelerometer, level and local position are always reported as fine.
        // Magnetometer, global position and home position follow healthy, which matches the
        // calibration, GNSS and home point items these tests expect to change.
        Telemetry.Health health = new Telemetry.Health();
        health.gyrometerCalibrationOk = true;
        health.accelerometerCalibrationOk = true;
        health.magnetometerCalibrationOk = healthy;
        health.levelCalibrationOk = true;
        health.globalPositionOk = healthy;
        health.localPositionOk = true;
        health.homePositionOk = healthy;
        Telemetry.healthListener.onHealthCallback(health);
        Telemetry.GPSInfo gps = new Telemetry.GPSInfo();
        // 14 satellites when healthy, 3 when not. The 3 shows up in the failed GNSS text.
        gps.numSatellites = healthy ? 14 : 3;
        Telemetry.gpsInfoListener.onGPSInfoCallback(gps);
        Telemetry.Position position = new Telemetry.Position();
        position.latitudeDeg = 46.5;
        position.longitudeDeg = 6.5;
        position.absoluteAltitudeM = 400f;
        Telemetry.positionListener.onPositionCallback(position);
        // The same position object is also reported as the home position.
        Telemetry.homePositionListener.onHomePositionCallback(position);
    }

    /**
     * A takeoff to 30 m followed by two waypoints at 30 m, 0.001 degree of latitude apart, with
     * distance triggering and region-of-interest heading.
     */
    private static Mission mission() {
        Attitude north = new Attitude(0.0, -90.0, 0.0);
        return new Mission(Arrays.asList(new TakeoffMissionItem(30.0),
                new WaypointMissionItem(new Position(46.5, 6.5, 30.0), north),
                new WaypointMissionItem(new Position(46.501, 6.5, 30.0), north)),
                TriggerMode.DISTANCE, HeadingMode.REGION_OF_INTEREST, Collections.emptyList());
    }
}
