/*
 * Builds the plugin's take-off checklist from dependencies that are injected through setters. The
 * caller sets telemetry, camera controller, RC link and media path holder, and createModeItems
 * then builds seven items that share those objects. The camera storage item is also kept, so a
 * later setLastMission can hand the mission on to it.
 */
package com.synetec.pluginyuneec.takeoff;

import android.content.Context;

import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.takeoff.TakeOffItemController;
import com.synetec.libplugins.plugin.takeoff.TakeOffItemPlugin;
import com.synetec.libplugins.plugin.command.ResponseListener;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.pluginyuneec.control.CameraController;
import com.synetec.pluginyuneec.control.RemoteInputController;
import com.synetec.pluginyuneec.control.TelemetryController;
import com.synetec.pluginyuneec.mission.TextValue;
import com.synetec.pluginyuneec.sdkadapter.InfoGateway;
import com.synetec.pluginyuneec.sdkadapter.St16Gateway;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TakeOffPlugin extends TakeOffItemController {

    private static final Logger LOGGER = LoggerFactory.getLogger(TakeOffPlugin.class);

    private final Context context;

    /**
     * Injected by the setters below. Only rxTelemetry is checked before use; the others are passed
     * to the items as they are, null included.
     */
    private TelemetryController rxTelemetry;
    private CameraController cameraController;
    private St16Gateway rcLink;
    /**
     * Handed to the storage item when it is built, and forwarded to it by setLastMission
     * afterwards.
     */
    private Mission lastMission;
    private TextValue lastSeenMediaPath;
    private InfoGateway infoGateway;
    /**
     * The last storage item that was built; it stays null until createModeItems runs, so a
     * setLastMission before then only stores the mission.
     */
    private CameraStorageItem cameraStorageItem;

    public TakeOffPlugin(final Context context, final ResponseListener responseListener,
                         final MessageDispatcher messageDispatcher,
                         final InfoGateway infoGateway) {
        super(responseListener, messageDispatcher);
        this.context = context;
        this.infoGateway = infoGateway;
    }

    public void setRxTelemetry(TelemetryController rxTelemetry) {
        this.rxTelemetry = rxTelemetry;
    }

    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    public void setRcLink(St16Gateway rcLink) {
        this.rcLink = rcLink;
    }

    public void setLastSeenMediaPath(final TextValue lastSeenMediaPath) {
        this.lastSeenMediaPath = lastSeenMediaPath;
    }

    /** We don't use different modes for Yuneec */
    @Override
    protected List<TakeOffItemPlugin> createModeItems(MissionMode takeOffModeType) {
        // Only checks that telemetry is set. A missing rxTelemetry stops
        // the build here rather than at the first healths() call.
        requireTelemetry();
        // takeOffModeType is not read, so every mode gets the same seven items in this order. Each
        // call builds new items and replaces the kept storage item.
        List<TakeOffItemPlugin> takeOffItems = new CopyOnWriteArrayList<>();
        takeOffItems.add(createFirmwareVersionItem());
        takeOffItems.add(createCalibrationItem());
        takeOffItems.add(createRcStatusItem());
        takeOffItems.add(createHomePointItem());
        takeOffItems.add(createGnssItem());
        takeOffItems.add(createCameraItem());
        takeOffItems.add(createCameraStorageItem());

        return takeOffItems;
    }

    private void requireTelemetry() {
        if (rxTelemetry == null)
            throw new RuntimeException("setRxTelemetry(RxTelemetry rxTelemetry) has not been called!");
    }

    private HomePointItem createHomePointItem() {
        return new HomePointItem(context, rxTelemetry.healths());
    }

    private CalibrationItem createCalibrationItem() {
        return new CalibrationItem(context, rxTelemetry.healths());
    }

    private RcStatusItem createRcStatusItem() {
        return new RcStatusItem(context, rcLink);
    }

    private FirmwareVersionItem createFirmwareVersionItem() {
        // The firmware item gets its own RemoteInputController over the same RC link, separate
        // from the one that RcStatusItem builds.
        return new FirmwareVersionItem(
                context, infoGateway, new RemoteInputController(rcLink));
    }

    private GnssItem createGnssItem() {

        return new GnssItem(context,
                rxTelemetry.healths(),
                rxTelemetry.gpsInfos());
    }

    private CameraItem createCameraItem() {
        return new CameraItem(context, cameraController, lastSeenMediaPath);
    }

    private CameraStorageItem createCameraStorageItem() {
        cameraStorageItem = new CameraStorageItem(context, cameraController, lastMission);
        return cameraStorageItem;
    }

    public void setLastMission(Mission mission) {
        LOGGER.debug("Updating last uploaded mission");
        lastMission = mission;
        // With no item built yet, the mission is only stored and reaches an item at the next
        // createModeItems call.
        if (cameraStorageItem != null) {
            cameraStorageItem.setMission(mission);
        }
    }
}
