/*
 * Turns the drone message stream into a DataFlash log file. onMessage maps each handled message to
 * a record, and every record goes through writeRecord. writeRecord drops the record unless
 * recording; otherwise it queues the record on a single-thread executor that writes to the open
 * file. Recording starts when the flying state enters auto mission and ends when it leaves or when
 * stopRecording is called, and the file is opened and closed around that span. Cached position and
 * attitude fill in picture records that lack them, and writeEvent holds image records until a file
 * is open. The synchronized methods serialize changes to the recording flag, executor and buffer.
 */
package com.synetec.libplugins.plugin.utils;

import com.synetec.coreutils.dataflash.DataFlashEventWriter;
import com.synetec.coreutils.dataflash.DataFlashWriterFactory;
import com.synetec.coreutils.dataflash.fields.AttitudeRecord;
import com.synetec.coreutils.dataflash.fields.BatteryRecord;
import com.synetec.coreutils.dataflash.fields.CameraRecord;
import com.synetec.coreutils.dataflash.fields.DataflashRecord;
import com.synetec.coreutils.dataflash.fields.FlyingStateRecord;
import com.synetec.coreutils.dataflash.fields.GimbalRecord;
import com.synetec.coreutils.dataflash.fields.GpsRecord;
import com.synetec.coreutils.dataflash.fields.LastImageRecord;
import com.synetec.coreutils.dataflash.fields.MessageRecord;
import com.synetec.coreutils.dataflash.fields.MissionRecord;
import com.synetec.coreutils.dataflash.fields.SatelliteRecord;
import com.synetec.coreutils.dataflash.fields.StorageLocationRecord;
import com.synetec.coreutils.dataflash.fields.StorageRecord;
import com.synetec.coreutils.dataflash.fields.VelocityRecord;
import com.synetec.coreutils.dataflash.fields.WaypointRecord;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Battery;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Satellites;
import com.synetec.datastructs.Velocity;
import com.synetec.datastructs.mission.Mission;
import com.synetec.datastructs.mission.WaypointMissionState;
import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.BatteryMessage;
import com.synetec.libplugins.protocol.message.dronestate.CameraAttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageLocationMessage;
import com.synetec.libplugins.protocol.message.dronestate.DroneStorageMessage;
import com.synetec.libplugins.protocol.message.dronestate.FlyingStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.PositionMessage;
import com.synetec.libplugins.protocol.message.dronestate.SatellitesMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.synetec.libplugins.protocol.message.response.WaypointMissionStateMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes received drone messages as DataFlash records into a file
 * called dataflash.log inside the given directory while recording.
 */
public class DataFlashWriter implements MessageListener {

    private static final Logger logger = LoggerFactory.getLogger(DataFlashWriter.class);

    /**
     * Created with mkdirs on the first open if it does not exist yet.
     */
    protected File dataFlashDir;
    private File dataFlashFile;
    protected DataFlashWriterFactory dataFlashFactory;
    /**
     * Set by openDataFlash and cleared by closeDataFlash. Executor tasks read it when they run, so
     * a task finds null and skips writing when no writer was created.
     */
    private DataFlashEventWriter dataFlashWriter;
    /**
     * Guarded by the object lock and tested by writeRecord. Records arriving while it is false are
     * lost, except those given to writeEvent.
     */
    private boolean recording = false;
    /**
     * Remembers that the auto-mission start has already been handled, so repeated auto states do
     * not restart recording.
     */
    private boolean inAutoMission = false;
    private boolean paused = false;
    /**
     * Runs tasks in submission order, and writeRecord submits under the lock, so records reach the
     * file in the order writeRecord accepted them.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Position position;
    private Attitude attitude;
    private MissionMode missionMode;
    private Mission mission;
    private Runnable startCallback;
    /**
     * Image records passed to writeEvent while no file is open. Guarded by the object lock, they
     * are flushed into the next file right after its begin marker.
     */
    private List<LastImageRecord> pendingWrites = new ArrayList<>();

    public DataFlashWriter(MissionMode missionMode, Mission mission, File dataFlashDir) {

        this.dataFlashDir = dataFlashDir;
        this.dataFlashFile = new File(dataFlashDir, "dataflash.log");
        logger.trace("Created: data will be written into " + dataFlashFile);
        this.dataFlashFactory = new DataFlashWriterFactory();

        this.missionMode = missionMode;
        this.mission = mission;

    }

    /**
     * Message types without a case are ignored. Attitude and position also refresh the caches
     * before writing; the other cases only convert the message and write it.
     */
    @Override
    public void onMessage(Message message) {

        switch (message.getType()) {

            case ATTITUDE:
                updateAttitude(((AttitudeMessage) message).getAttitude());
                break;
            case CAMERA_ATTITUDE:
                Attitude cameraAttitude = ((CameraAttitudeMessage) message).getCameraAttitude();
                writeCameraAttitude(cameraAttitude);
                break;
            case BATTERY:
                Battery battery = ((BatteryMessage) message).getBattery();
                writeBattery(battery);
                break;
            case POSITION:
                updatePosition(((PositionMessage) message).getPosition());
                break;
            case SATELLITES:
                writeSatellites(((SatellitesMessage) message).getSatellites());
                break;
            case VELOCITY:
                writeVelocity(((VelocityMessage) message).getVelocity());
                break;
            case FLYING_STATE:
                onFlyingState(((FlyingStateMessage) message).getFlyingStateType());
                break;
            case WAYPOINT_MISSION_STATE:
                onWaypointMissionState(((WaypointMissionStateMessage) message).getWaypointMissionState());
                break;
            case TAKE_PICTURE:
                onTakePicture();
                break;
            case PICTURE_TAKEN:
                onPictureTaken(((PictureTakenMessage) message));
                break;
            case DRONE_STORAGE:
                writeDroneStorage(((DroneStorageMessage) message));
                break;
            case DRONE_STORAGE_LOCATION:
                writeDroneStorageLocation(((DroneStorageLocationMessage) message));
                break;
        }

    }

    /**
     * Only the first auto state after a non-auto one starts recording, and later auto states fall
     * through to the write. Example: the sequence auto, auto, non-auto opens the file, logs two
     * flying-state records and then closes the file.
     */
    private void onFlyingState(FlyingStateType type) {
        if (!inAutoMission && FlyingStateType.Companion.isInAutoMission(type)) {
            inAutoMission = true;
            startRecording();
        } else if (!FlyingStateType.Companion.isInAutoMission(type)) {
            inAutoMission = false;
            if (!paused) {
                stopRecording();
            }
        }
        // Placed after the branch so the state that starts a recording is logged. The state that
        // ends a recording arrives after recording has stopped and is dropped.
        writeRecord(new FlyingStateRecord(type));
    }

    private void onWaypointMissionState(WaypointMissionState waypointMissionState) {
        writeRecord(new WaypointRecord(waypointMissionState.getLastWaypointIndex(), false));
    }

    /**
     * The executor must exist and the file must be open before recording is set. The mission
     * record is queued before any record from the caller, so it is the first queued record after
     * the begin marker and any pending images.
     */
    private synchronized void startRecording() {
        if (recording) {
            return;
        }
        // Each recording writes on its own thread, which closeDataFlash ends.
        if (executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        // Runs while recording is still false, because openDataFlash returns early otherwise.
        openDataFlash();
        recording = true;

        // Only WAYPOINT counts as AUTO; every other mode, including null, logs MANUAL with a
        // distance of 0.
        String mode = missionMode == MissionMode.WAYPOINT ? "AUTO" : "MANUAL";
        double triggerDistance = 0;
        if (mode.equals("AUTO") && mission != null) {
            // Half the trigger interval: an interval of 10 gives a trigger distance of 5.0.
            // Without a mission the distance stays 0.
            triggerDistance = mission.getTriggerInterval() * 0.5;
        }
        writeRecord(new MissionRecord(mode, triggerDistance));

        if (startCallback != null) {
            startCallback.run();
        }
    }

    /**
     * Public so the owner can end a recording early; recording is cleared even when no file was
     * open. After a stop forced during an auto mission, inAutoMission stays true, so further auto
     * states do not reopen the file.
     */
    public synchronized void stopRecording() {
        if (recording) {
            closeDataFlash();
        }
        recording = false;
    }

    private void writeCameraAttitude(Attitude attitude) {
        writeRecord(new GimbalRecord(attitude));
    }

    private void updateAttitude(Attitude attitude) {
        this.attitude = attitude;
        writeRecord(new AttitudeRecord(attitude));
    }


    private void writeBattery(Battery battery) {
        writeRecord(new BatteryRecord(battery));
    }

    /**
     * Logs the request itself as an inactive camera record with an empty identifier, the current
     * time, and the cached position and attitude.
     */
    private void onTakePicture() {
        long timeInMillis = System.currentTimeMillis();

        writePictureTaken(false, new PictureTakenMessage("", currentPosition(), currentAttitude(), timeInMillis));
    }


    /**
     * A failed capture only reaches the logger; a successful one becomes an active camera record.
     */
    private void onPictureTaken(PictureTakenMessage message) {
        if (message.hasError()) {
            logger.error("onPictureTakenMessage() error: " + message.getErrorDescriptor().getProductMessage());
            return;
        }
        writePictureTaken(true, message);
    }

    /**
     * Position or attitude missing from the message falls back to the cached value, or to zeros
     * when none has arrived yet.
     */
    private void writePictureTaken(boolean active, PictureTakenMessage pictureTakenMessage) {

        CameraRecord cameraRecord = new CameraRecord(pictureTakenMessage.getPictureIdentifier(),
                pictureTakenMessage.getTimeStamp(),
                pictureTakenMessage.getPosition() != null ? pictureTakenMessage.getPosition() : currentPosition(),
                pictureTakenMessage.getAttitude() != null ? pictureTakenMessage.getAttitude() : currentAttitude(),
                active);
        writeRecord(cameraRecord);

    }

    /**
     * Returns a zero position until the first POSITION message arrives.
     */
    private Position currentPosition() {
        return this.position == null ? new Position(0.0, 0.0, 0.0) : this.position;
    }


    private Attitude currentAttitude() {
        return this.attitude == null ? new Attitude(0.0, 0.0, 0.0) : this.attitude;
    }

    private void updatePosition(Position position) {
        this.position = position;
        writeRecord(new GpsRecord(position));
    }

    private void writeVelocity(Velocity velocity) {
        writeRecord(new VelocityRecord(velocity));
    }

    private void writeSatellites(Satellites satellites) {
        writeRecord(new SatelliteRecord(satellites));
    }

    private void writeDroneStorage(DroneStorageMessage message) {
        writeRecord(new StorageRecord(message.getDroneStorage()));
    }

    private void writeDroneStorageLocation(DroneStorageLocationMessage message) {
        writeRecord(new StorageLocationRecord(message.getDroneStorageLocation()));
    }

    /**
     * Unlike other records, an image record that arrives outside recording is kept. It is written
     * when the next file opens, ahead of the mission record.
     */
    public synchronized void writeEvent(String fileName) {
        LastImageRecord record = new LastImageRecord(fileName);

        if (recording) {
            writeRecord(record);
        } else {
            pendingWrites.add(record);
        }
    }

    /**
     * Synchronized with stopRecording so that no task is queued after closeDataFlash has shut the
     * executor down.
     */
    protected synchronized void writeRecord(DataflashRecord record) {
        if (!recording) {
            return;
        }
        executor.execute(() -> {
            // Reads the writer when the task runs, not when it was queued; if opening failed
            // before a writer was created, the record is skipped.
            DataFlashEventWriter writer = dataFlashWriter;
            if (writer != null) {
                writer.write(record);
            }
        });
    }

    /**
     * Opens dataflash.log in append mode, so a later recording into the same directory continues
     * the file after a new begin marker. Pending image records are written on the caller's thread
     * before any queued record.
     */
    private void openDataFlash() {

        if (recording) {
            return;
        }

        if (!dataFlashDir.exists()) {
            dataFlashDir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            logger.debug("Opening dataflash for write.");

            if (dataFlashFile.exists()) {
                logger.error("Dataflash file already exists. Will append.");
            }

            fos = new FileOutputStream(dataFlashFile, true);
            dataFlashWriter = dataFlashFactory.open(fos);
            dataFlashWriter.write(new MessageRecord("DataFlash begins: " + formatStartTime()));

            for (DataflashRecord record : pendingWrites) {
                dataFlashWriter.write(record);
            }
            pendingWrites.clear();
        } catch (IOException e) {
            logger.error("In creating DataFlashEventwriter", e);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * UTC with minute precision; Locale.US fixes the digits and separators whatever the device
     * locale.
     */
    private String formatStartTime() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        df.setTimeZone(tz);
        return df.format(new Date());
    }

    /**
     * Must run before recording is cleared, because it returns early when recording is false.
     */
    private void closeDataFlash() {
        if (!recording) {
            return;
        }
        if (dataFlashWriter != null) {
            logger.debug("Closing dataflash.");
            try {
                // The records queued while recording are written before the file closes.
                CountDownLatch written = new CountDownLatch(1);
                executor.execute(written::countDown);
                written.await();
                dataFlashWriter.close();
            } catch (IOException | InterruptedException e) {
                logger.error("Closing dataflash", e);
            }

            dataFlashWriter = null;
        }
        executor.shutdown();
    }
}
