/*
 * Drives the Yuneec plug-in through a plug-in host, against the SDK's Camera class, to check
 * mission pictures. A picture taken in flight must reach the host and the mission's flight log.
 * After the flight, the card's pictures newer than the log's last-image record are listed with
 * data from the log, fetched into the mission's data folder, or failed with an error descriptor.
 * missionOnCard builds the card and log these later tests share. Camera's static switches and
 * listener are reset after each test, so no test sees another's.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.synetec.coreutils.dataflash.DataFlashEventWriter;
import com.synetec.coreutils.dataflash.DataFlashReaderFactory;
import com.synetec.coreutils.dataflash.DataFlashWriterFactory;
import com.synetec.coreutils.dataflash.fields.AttitudeRecord;
import com.synetec.coreutils.dataflash.fields.CameraRecord;
import com.synetec.coreutils.dataflash.fields.LastImageRecord;
import com.synetec.coreutils.dataflash.fields.VelocityRecord;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Velocity;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.protocol.command.AbortFetchMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.FetchMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.ListMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.StartMissionCommand;
import com.synetec.libplugins.protocol.command.TakePictureCommand;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesFetchedMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage.PictureDescriptor;
import com.synetec.libplugins.protocol.message.response.PictureFetchedMessage;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.yuneec.sdk.Camera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissionPicturesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PluginHost host;
    private File card;

    @After
    public void resetCamera() {
        Camera.answerWith = Camera.Result.ResultID.SUCCESS;
        Camera.holdDownloads = false;
        Camera.mediaListener = null;
        // Clearing the media-dir property keeps a later test from reading this test's card folder.
        System.clearProperty(Camera.MEDIA_DIR_PROPERTY);
    }

    @Test
    public void takenPictureReachesTheHostAndTheFlightLog() throws Exception {
        File missionDir = folder.newFolder("mission");
        host = new PluginHost();
        host.connectDrone();
        host.send(new StartMissionCommand(missionDir, MissionMode.WAYPOINT));
        // The mission's start is an auto mission: the flight log records from here.
        host.await(FlyingStateMessage.class, m -> m.getFlyingStateType() == FlyingStateType.GOING_TO_MISSION);

        // Camera.photoRequests counts the photo requests received. The loop waits, at most 200
        // rounds of Start.runFor(50), until the TakePictureCommand has added one.
        int requests = Camera.photoRequests;
        host.send(new TakePictureCommand());
        for (int i = 0; i < 200 && Camera.photoRequests == requests; i++)
            Start.runFor(50);
        assertEquals(requests + 1, Camera.photoRequests);
        // The capture callback then reports the photo as the drone would.
        Camera.captureInfoListener.callback(capture("file:///DCIM/100MEDIA/YUN00042.jpg"));
        PictureTakenMessage taken = host.await(PictureTakenMessage.class);
        assertEquals("/DCIM/100MEDIA/YUN00042.jpg", taken.getPictureIdentifier());
        // Relative altitude 50 and absolute altitude 450 give (46.5, 6.5, 50) with an ASL
        // reference of 400; the timestamp is the capture's UTC time.
        assertEquals(new Position(46.5, 6.5, 50.0, 400.0), taken.getPosition());
        assertEquals(1_600_000_000_000L, (long) taken.getTimeStamp());
        // The yaw of 90° comes from the capture's quaternion, which is stored as floats, hence the
        // 1e-5 tolerance.
        assertEquals(90.0, taken.getAttitude().getYaw(), 1e-5);

        // The CAM record in the mission folder's dataflash.log carries the capture time in
        // milliseconds as its time string.
        CameraRecord record = awaitCameraRecord(new File(missionDir, "dataflash.log"), "/DCIM/100MEDIA/YUN00042.jpg");
        host.close();
        assertEquals("1600000000000", record.getTimestamp());
        assertEquals(46.5, record.getPosition().getLatitude(), 1e-9);
    }

    @Test
    public void newPicturesOnTheCardAreListedWithTheirDescriptors() throws Exception {
        // The log's last-image record names YUN00001.jpg, so only YUN00002.jpg and YUN00003.jpg
        // are new, and they are listed in that order.
        File missionDir = missionOnCard();
        host = new PluginHost();
        host.connectDrone();
        host.send(new ListMissionPicturesCommand(missionDir));
        List<PictureDescriptor> pictures = host.await(MissionPicturesListMessage.class).getPictures();
        host.close();

        assertEquals(2, pictures.size());
        PictureDescriptor picture = pictures.get(0);
        assertEquals("YUN00002.jpg", picture.getFileName());
        // The identifier is the picture's absolute path on the card, while its CAM record names it
        // /DCIM/100MEDIA/YUN00002.jpg.
        assertEquals(new File(card, "YUN00002.jpg").getAbsolutePath(), picture.getIdentifier());
        // Traced for i = 2: the CAM time of 1_600_000_000_000 + 2 × 1000 ms is listed in seconds,
        // 1_600_000_002.
        assertEquals(1_600_000_002L, picture.getTimeStamp());
        // Latitude is 46.5 + 2/100 = 46.52; the record's ASL reference 400 is not read back.
        assertEquals(new Position(46.52, 6.56, 50.0), picture.getPosition());
        // The CAM attitude is the camera's, (0, −90, 0). The vehicle attitude (92, 1, 0.5) and
        // velocity (2, 0, 0) come from the ATT and VEL records written before it.
        assertEquals(new Attitude(0.0, -90.0, 0.0), picture.getAttitude());
        assertEquals(new Attitude(92.0, 1.0, 0.5), picture.getVehicleAttitude());
        assertEquals(new Velocity(2.0, 0.0, 0.0), picture.getVelocity());
        assertEquals("YUN00003.jpg", pictures.get(1).getFileName());
        assertEquals(1_600_000_003L, pictures.get(1).getTimeStamp());
    }

    @Test
    public void missingOrBrokenLogListsNothingWithAnError() throws Exception {
        File missionDir = missionOnCard();
        host = new PluginHost();
        host.connectDrone();
        // Appending a CAM line with no valid fields makes reading the log fail, so the list fails
        // instead of giving the two good pictures.
        try (FileWriter log = new FileWriter(new File(missionDir, "dataflash.log"), true)) {
            log.write("CAM, broken\n");
        }
        assertFailedList(missionDir);
        // A mission folder with no log at all fails the same way.
        assertFailedList(folder.newFolder("no-log"));
        host.close();
    }

    @Test
    public void newPicturesAreFetchedIntoTheMissionsDataFolder() throws Exception {
        File missionDir = missionOnCard();
        File data = new File(missionDir, "data");
        data.mkdir();
        // YUN00002.jpg already sits in the data folder with other bytes, and the fetch must leave
        // it as it is.
        Files.write(new File(data, "YUN00002.jpg").toPath(), "fetched before".getBytes());
        host = new PluginHost();
        host.connectDrone();
        host.send(new FetchMissionPicturesCommand(missionDir));
        MissionPicturesFetchedMessage done = host.await(MissionPicturesFetchedMessage.class);
        host.close();

        assertTrue(done.isSuccess());
        assertEquals(ErrorDescriptor.ErrorCode.NO_ERROR, done.getErrorDescriptor().getErrorCode());
        assertEquals("fetched before", new String(Files.readAllBytes(new File(data, "YUN00002.jpg").toPath())));
        // YUN00003.jpg is copied with the card's bytes, and no other file appears in the folder.
        assertEquals("picture 3", new String(Files.readAllBytes(new File(data, "YUN00003.jpg").toPath())));
        assertEquals(2, data.list().length);
        List<PictureFetchedMessage> fetched = host.messages.stream().filter(m -> m instanceof PictureFetchedMessage)
                .map(m -> (PictureFetchedMessage) m).collect(Collectors.toList());
        // A PictureFetchedMessage is sent for both new pictures, including the one kept from
        // before.
        assertEquals(2, fetched.size());
        assertEquals(new PictureFetchedMessage(new File(data, "YUN00003.jpg"), 2, 1), fetched.get(1));
    }

    @Test
    public void fetchEndsUnsuccessfulOnAbortOrFailedDownload() throws Exception {
        File missionDir = missionOnCard();
        host = new PluginHost();
        host.connectDrone();
        // Downloads are held, so the fetch is still on a download when the test aborts or fails
        // it.
        Camera.holdDownloads = true;

        host.send(new FetchMissionPicturesCommand(missionDir));
        awaitDownload();
        // An abort during the download ends the fetch with FAILED and the product message "User
        // abort".
        host.send(new AbortFetchMissionPicturesCommand());
        assertFetchFailed("User abort");

        host.send(new FetchMissionPicturesCommand(missionDir));
        awaitDownload();
        // Camera now answers with ERROR, and the held download's listener gets a failed result, as
        // on a removed card.
        Camera.answerWith = Camera.Result.ResultID.ERROR;
        Camera.Result failed = new Camera.Result();
        failed.resultID = Camera.Result.ResultID.ERROR;
        failed.resultStr = "card removed";
        Camera.mediaListener.callback(failed, 0);
        assertFetchFailed("Error in picture fetch command");
        // After the failed fetch there is no data folder; missionOnCard does not make one.
        assertFalse(new File(missionDir, "data").exists());
        host.close();
    }

    /** Waits until the plug-in is downloading a picture from the card. */
    private static void awaitDownload() {
        // The listener is cleared first, so one left from an earlier download cannot end the wait.
        Camera.mediaListener = null;
        // Polls at most 200 times with Start.runFor(50), then asserts that a download started.
        for (int i = 0; i < 200 && Camera.mediaListener == null; i++)
            Start.runFor(50);
        assertNotNull(Camera.mediaListener);
    }

    private void assertFetchFailed(String error) {
        MissionPicturesFetchedMessage done = host.await(MissionPicturesFetchedMessage.class);
        assertFalse(done.isSuccess());
        assertEquals(ErrorDescriptor.ErrorCode.FAILED, done.getErrorDescriptor().getErrorCode());
        assertEquals(error, done.getErrorDescriptor().getProductMessage());
        // Clears the collected messages so the next command's results are not mixed with this
        // one's.
        host.messages.clear();
    }

    private void assertFailedList(File missionDir) throws Exception {
        // Earlier replies are cleared before this command is sent, so the checks see only its own
        // list message.
        host.messages.clear();
        host.send(new ListMissionPicturesCommand(missionDir));
        MissionPicturesListMessage list = host.await(MissionPicturesListMessage.class);
        assertTrue(list.getPictures().isEmpty());
        assertEquals(ErrorDescriptor.ErrorCode.FAILED, list.getErrorDescriptor().getErrorCode());
        assertEquals("Unable to retrieve the list of acquired images from the drone.", list.getErrorDescriptor().getProductMessage());
    }

    /**
     * A card holding a picture from before the mission and two of the mission, and the mission's
     * flight log as the app writes it: the last image seen before the take-off, then per photo the
     * drone's attitude, its speed and the camera record.
     */
    private File missionOnCard() throws Exception {
        card = folder.newFolder("card");
        // Points Camera at this folder as the drone's media directory; resetCamera clears the
        // property.
        System.setProperty(Camera.MEDIA_DIR_PROPERTY, card.getPath());
        for (int i = 1; i <= 3; i++)
            Files.write(new File(card, "YUN0000" + i + ".jpg").toPath(), ("picture " + i).getBytes());
        File missionDir = folder.newFolder("mission");
        try (OutputStream out = new FileOutputStream(new File(missionDir, "dataflash.log"))) {
            DataFlashEventWriter log = new DataFlashWriterFactory().open(out);
            // Marks YUN00001.jpg, by its absolute card path, as the last image before take-off, so
            // it is not one of the mission's pictures.
            log.write(new LastImageRecord(new File(card, "YUN00001.jpg").getAbsolutePath()));
            // For i = 2 and 3 the loop writes attitude (90 + i, 1, 0.5) and velocity (i, 0, 0). It
            // then writes a CAM record timed 1_600_000_000_000 + i × 1000 ms at latitude 46.5 +
            // i/100.
            for (int i = 2; i <= 3; i++) {
                log.write(new AttitudeRecord(new Attitude(90.0 + i, 1.0, 0.5)));
                log.write(new VelocityRecord(new Velocity(i, 0.0, 0.0)));
                log.write(new CameraRecord("/DCIM/100MEDIA/YUN0000" + i + ".jpg", 1_600_000_000_000L + i * 1000,
                        new Position(46.5 + i / 100.0, 6.56, 50.0, 400.0), new Attitude(0.0, -90.0, 0.0), true));
            }
        }
        return missionDir;
    }

    private static Camera.CaptureInfo capture(String fileUrl) {
        Camera.CaptureInfo info = new Camera.CaptureInfo();
        info.success = true;
        info.fileUrl = fileUrl;
        info.timeUtc = 1_600_000_000_000L;
        // A quarter turn about the vertical axis: yaw 90°.
        info.quaternion.w = (float) Math.sqrt(0.5);
        info.quaternion.z = (float) Math.sqrt(0.5);
        info.position.latitudeDeg = 46.5;
        info.position.longitudeDeg = 6.5;
        info.position.relativeAltitudeM = 50f;
        // Absolute 450 with relative 50 is what the plug-in turns into an ASL reference of 400.
        info.position.absoluteAltitudeM = 450f;
        return info;
    }

    /** Waits until the flight log holds the camera record of the picture (the log is written line by line). */
    private static CameraRecord awaitCameraRecord(File log, String imageId) throws Exception {
        // The log is reopened and reread up to 100 times, Start.runFor(50) apart, because it may
        // not exist or hold the record yet. A missing log is retried instead of failing at once.
        for (int i = 0; i < 100; i++) {
            if (log.exists())
                try (InputStream in = new FileInputStream(log)) {
                    for (CameraRecord record : new DataFlashReaderFactory().open(in).readAs(CameraRecord.class).toList().blockingGet())
                        if (record.getImageId().equals(imageId))
                            return record;
                }
            Start.runFor(50);
        }
        throw new AssertionError("No CAM record of " + imageId + " in " + log);
    }
}
