/*
 * Implements CameraGateway by forwarding every call to the matching static SDK Camera method, and
 * holds no state of its own. The listener setters register their listener with the SDK, while the
 * request methods pass their listener along with the request. takePhoto is the only method that
 * passes no listener.
 */
package com.synetec.pluginyuneec.sdkadapter;

import com.yuneec.sdk.Camera;

/**
 * Default gateway for camera controls.
 */
public class DefaultCameraGateway implements CameraGateway {
    /**
     * Default constructor.
     */
    public DefaultCameraGateway() {
        // default
    }

    @Override
    public void setResultListener(final Camera.ResultListener listener) {
        Camera.setResultListener(listener);
    }

    @Override
    public void setPhotoFormat(final Camera.PhotoFormat photoFormat, final
            Camera.PhotoFormatListener photoFormatListener) {
        Camera.setPhotoFormat(photoFormat, photoFormatListener);
    }

    @Override
    public void setMode(final Camera.Mode mode, final Camera.ModeListener
            modeListener) {
        Camera.setMode(mode, modeListener);
    }

    @Override
    public void setCaptureInfoListener(final Camera.CaptureInfoListener listener) {
        Camera.setCaptureInfoListener(listener);
    }

    @Override
    public void takePhoto(){
        Camera.asyncTakePhoto();
    }

    @Override
    public void getMediaInfos(final Camera.MediaInfosListener mediaInfosListener) {
        Camera.getMediaInfosAsync(mediaInfosListener);
    }

    @Override
    public void getMedia(final String path, final String name, final
            Camera.MediaListener mediaListener) {
        // Path and name are passed through unchanged, with no null or empty checks here.
        Camera.getMediaAsync(path, name, mediaListener);
    }

    @Override
    public void getStatus(final Camera.StatusListener statusListener) {
        Camera.getStatus(statusListener);
    }
}
