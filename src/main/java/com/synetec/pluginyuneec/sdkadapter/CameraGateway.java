package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Camera;

/**
 * The gateway interface for camera controls.
 */
public interface CameraGateway {
    /** @see Camera#setResultListener(Camera.ResultListener) */
    void setResultListener(Camera.ResultListener listener);
    /** @see Camera#setPhotoFormat(Camera.PhotoFormat, Camera.PhotoFormatListener) */
    void setPhotoFormat(Camera.PhotoFormat photoFormat, Camera.PhotoFormatListener photoFormatListener);
    /** @see Camera#setMode(Camera.Mode, Camera.ModeListener) */
    void setMode(Camera.Mode mode, Camera.ModeListener modeListener);
    /** @see Camera#setCaptureInfoListener(Camera.CaptureInfoListener) */
    void setCaptureInfoListener(Camera.CaptureInfoListener listener);
    /** @see Camera#getStatus(Camera.StatusListener) */
    void getStatus(Camera.StatusListener statusListener);
    /** @see Camera#getMediaInfosAsync(Camera.MediaInfosListener) */
    void getMediaInfos(Camera.MediaInfosListener mediaInfosListener);
    /** @see Camera#getMediaAsync(String, String, Camera.MediaListener) */
    void getMedia(String path, String name, Camera.MediaListener mediaListener);
    /** @see Camera#asyncTakePhoto() */
    void takePhoto();
}
