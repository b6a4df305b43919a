/*
 * Prepares the camera for a survey and reports the outcome as a take-off check. start clears three
 * progress flags and runs one chain: list media, with one take-photo-and-list retry on error, then
 * switch to PHOTO_SURVEY mode, then set the JPG photo format. Each step fires a fail trigger and
 * swallows its own error, so later steps still run. The pass trigger fires only when the chain
 * completes with all three flags set. The path of the last listed media item is written to a
 * shared TextValue.
 */
package com.synetec.pluginyuneec.takeoff;

import android.content.Context;
import android.content.res.Resources;

import com.synetec.datastructs.takeoffItem.TakeOffItem;
import com.synetec.pluginyuneec.R;
import com.synetec.pluginyuneec.control.CameraController;
import com.synetec.pluginyuneec.mission.TextValue;
import com.yuneec.sdk.Camera;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraItem extends TakeOffItemBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(CameraItem.class);

    private final Context context;
    private final CameraController cameraController;
    /**
     * Shared holder that saveSdCardState overwrites with the path of the last listed media item.
     */
    private final TextValue lastSeenMediaPath;
    /**
     * One progress flag per setup step; onCameraReady needs all three to be true before it fires a
     * pass.
     */
    private boolean mediaListed;
    private boolean surveyModeSet;
    private boolean photoFormatSet;

    public CameraItem(final Context context,
                      final CameraController cameraController,
                      final TextValue lastSeenMediaPath) {
        super(false);
        this.context = context;
        this.cameraController = cameraController;
        this.lastSeenMediaPath = lastSeenMediaPath;
        this.mediaListed = false;
        this.surveyModeSet = false;
    }

    @Override
    public TakeOffItem getTakeOffItem() {
        final Resources resources = context.getResources();

        switch(getState()) {
            case STATE_SUCCEEDED:
                return new TakeOffItem(
                        "YUNEEC-Camera",
                        getState(),
                        resources.getString(R.string.drone_state_camera_succeeded));
            case STATE_FAILED:
            case STATE_WARNING:
                return new TakeOffItem(
                        "YUNEEC-Camera",
                        getState(),
                        resources.getString(R.string.drone_state_camera_failed),
                        resources.getString(R.string.camera_setup_failed_help));
            case STATE_UNKNOWN:
            default:
                return new TakeOffItem(
                        "YUNEEC-Camera",
                        getState(),
                        resources.getString(R.string.drone_state_camera_unknown),
                        resources.getString(R.string.camera_setup_unknown_help));
        }
    }

    @Override
    public void start() {
        // Runs the camera setup once per call, with the flags of earlier runs cleared.
        mediaListed = surveyModeSet = photoFormatSet = false;
        checkCamera();
    }

    private void checkCamera() {
        // The steps run strictly in order, each one starting only after the previous one
        // completes. Every step ends with onErrorComplete, so a failing step never stops the chain
        // and this error handler sees only errors raised outside the steps.
        listMedia()
                .andThen(setSurveyMode())
                .andThen(setPhotoFormat())
                .subscribe(this::onCameraReady,
                        error -> LOGGER.error("Error in rx sub", error));
    }

    /**
     * Only the last element of the media list is kept. An empty list yields a new
     * Camera.MediaInfo, whose path is saved all the same. An error from the retry runs
     * onMediaListError and is then completed, so the chain goes on with mediaListed false.
     */
    private Completable listMedia() {
        // If listing fails, take a picture and list again.
        return cameraController.getMediaInfos()
                .onErrorResumeNext(error -> {
                    LOGGER.warn("Couldn't list images; try taking a picture and listing again.");
                    // The retry is made once; if it errors too, that error flows on to doOnError
                    // below.
                    return cameraController.takePhoto().andThen(cameraController.getMediaInfos());
                })
                .observeOn(Schedulers.computation())
                .doOnComplete(() -> LOGGER.debug("got media list"))
                .lastElement()
                .defaultIfEmpty(new Camera.MediaInfo())
                .doOnSuccess(this::saveSdCardState)
                .doOnError(this::onMediaListError)
                .ignoreElement().onErrorComplete();
    }

    /**
     * A failed mode switch fires ITEM_FAILS and leaves surveyModeSet false, but the format step
     * still runs afterwards.
     */
    private Completable setSurveyMode() {
        return cameraController.setMode(Camera.Mode.PHOTO_SURVEY)
                .doOnComplete(this::onSurveyModeSet)
                .doOnError(error -> onCameraError("Failed to set PHOTO_SURVEY mode", error))
                .onErrorComplete();
    }

    /**
     * Like the mode step: on error it fires ITEM_FAILS, leaves photoFormatSet false and lets the
     * chain complete.
     */
    private Completable setPhotoFormat() {
        return cameraController.setPhotoFormat(Camera.PhotoFormat.JPG)
                .doOnComplete(this::onPhotoFormatSet)
                .doOnError(error -> onCameraError("Failed to set file format to JPEG", error))
                .onErrorComplete();
    }

    /**
     * Records the media path in lastSeenMediaPath before marking the listing as done.
     */
    private void saveSdCardState(final Camera.MediaInfo mediaInfo) {
        LOGGER.debug("saveSDCardStateInDataflash({})", mediaInfo.path);
        lastSeenMediaPath.setValue(mediaInfo.path);
        mediaListed = true;
    }

    private void onSurveyModeSet() {
        LOGGER.debug("set survey mode");
        surveyModeSet = true;
    }

    private void onPhotoFormatSet() {
        LOGGER.debug("set photo format to jpeg");
        photoFormatSet = true;
    }

    /**
     * Runs when the chain completes. If any flag is false it fires nothing, so the fail trigger
     * from the failing step remains the last one fired.
     */
    private void onCameraReady() {
        if (mediaListed && surveyModeSet && photoFormatSet) {
            fire(TakeOffItemBase.Trigger.ITEM_PASSES);
        }
    }

    private void onCameraError(final String msg, final Throwable error) {
        LOGGER.error(msg, error);
        fire(TakeOffItemBase.Trigger.ITEM_FAILS);
    }

    private void onMediaListError(final Throwable error) {
        // Keeps onCameraReady from passing after a listing error.
        mediaListed = false;
        onCameraError("Failed listing media on camera!", error);
    }

    @Override
    public void stop() {

    }
}
